/*
 * Posts through SendActivity to the local server and checks both a successful post and the
 * refusals. Pinning a post to the top is tied to GlobalData.myIntegral: at 50 the checkbox turns
 * on, and at 49 a toast refuses it and the box stays off. The checkbox state is read from the
 * resource id its background drawable was created from, so the two drawable ids stand for on and
 * off.
 */
package cn.ralrilix.ditan.addpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.bean.DataBean;
import cn.ralrilix.ditan.conf.Const;
import cn.ralrilix.ditan.data.GlobalData;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

	@Before
	public void setUp() {
		Screens.startServer();
		Bimp.tempSelectBitmap.clear();
		// 直接打开本页: 窗口大小还没量过
		GlobalData.dataBean = new DataBean();
		Const.isPrintLog = true;
	}

	@After
	public void tearDown() {
		Const.isPrintLog = false;
	}

	private static int checkbox(SendActivity activity) {
		// Robolectric's drawable shadow keeps the resource id the drawable came from. That id is
		// how the test tells which state image is showing.
		return shadowOf(activity.findViewById(R.id.checkbox).getBackground()).getCreatedFromResId();
	}

	@Test
	public void postWithPhotosPinnedToTop() throws Exception {
		GlobalData.myIntegral = 50;
		ActivityController<SendActivity> controller = Robolectric.buildActivity(SendActivity.class).setup();
		SendActivity activity = controller.get();
		// Clicking des, not the checkbox itself, also turns pinning on.
		activity.findViewById(R.id.des).performClick();
		assertEquals(R.drawable.lxrxx_txxx_onmr, checkbox(activity));
		((EditText) activity.findViewById(R.id.edit)).setText("今天领到的好券");
		PhotoPickerTest.takePhoto(controller, 16, 12);
		PhotoPickerTest.takePhoto(controller, 10, 20);
		activity.findViewById(R.id.send_btn1).performClick();
		// The activity closes only after the uploads and the post request finish, so the logged
		// reply read below belongs to this post.
		Screens.waitFor(activity::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// 服务器收下的帖子: 置顶, 文字, 上传后的照片地址, 照片存在服务器上
		JSONObject news = PhotoPickerTest.lastAnswer().getJSONObject("r").getJSONObject("news");
		// istop "1" records the pin. pic holds the uploaded addresses, which are downloaded to
		// confirm both sizes reached the server.
		assertEquals("1", news.getString("istop"));
		assertEquals("今天领到的好券", news.getString("info"));
		assertEquals(Arrays.asList(10, 16), PhotoPickerTest.uploadedWidths(news.getString("pic")));
	}

	@Test
	public void pinningRefusedUnderFiftyPointsAndEmptyPostRefused() {
		GlobalData.myIntegral = 49;
		SendActivity activity = Robolectric.buildActivity(SendActivity.class).setup().get();
		activity.findViewById(R.id.checkbox).performClick();
		assertEquals("积分不足，快去赚点积分吧", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.lxrxx_txxx_mr, checkbox(activity));
		// Empty text with no photos is refused before any request is sent, so the activity stays
		// open.
		activity.findViewById(R.id.send_btn).performClick();
		assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
