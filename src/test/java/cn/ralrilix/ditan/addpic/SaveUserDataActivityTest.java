/*
 * Fills every field of SaveUserDataActivity, submits it to the local server started by
 * Screens.startServer, and reads back what the server stored from the app's own log of the reply.
 * The sex extra decides whether photos are required. With "1", saving is refused until photos are
 * added; without the extra, the profile saves with an empty photo field. Const.isPrintLog must be
 * on for PhotoPickerTest.lastAnswer to find the reply, so setUp turns it on and tearDown turns it
 * off again.
 */
package cn.ralrilix.ditan.addpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.bean.DataBean;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.conf.Const;
import cn.ralrilix.ditan.data.GlobalData;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class SaveUserDataActivityTest {
	/**
	 * Order matters: field i gets the text 资料i. So home, at index 2, holds 资料2 and info, at index
	 * 9, holds 资料9, which the reply is checked against.
	 */
	private static final int[] FIELDS = { R.id.name, R.id.birthday, R.id.home, R.id.city, R.id.high, R.id.job,
			R.id.phone, R.id.weixin, R.id.qq, R.id.info };

	@Before
	public void setUp() {
		Screens.startServer();
		Bimp.tempSelectBitmap.clear();
		// 直接打开本页: 窗口大小还没量过
		GlobalData.dataBean = new DataBean();
		// Reset so that saved() can prove the save itself set homeRefresh.
		GlobalData.homeRefresh = false;
		Const.isPrintLog = true;
	}

	@After
	public void tearDown() {
		Const.isPrintLog = false;
	}

	private static ActivityController<SaveUserDataActivity> start(String sex) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveUserDataActivity.class);
		if (sex != null) {
			// When sex is null no extra is added at all, which the activity sees differently from
			// an empty string.
			intent.putExtra(ViewHelper.STRTYPE, sex);
		}
		ActivityController<SaveUserDataActivity> controller = Robolectric.buildActivity(SaveUserDataActivity.class,
				intent).setup();
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) controller.get().findViewById(FIELDS[i])).setText("资料" + i);
		}
		return controller;
	}

	private static JSONObject saved(SaveUserDataActivity activity) throws Exception {
		// The activity finishes only after the save completes, so the newest logged reply is this
		// save's reply.
		Screens.waitFor(activity::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(GlobalData.homeRefresh);
		return PhotoPickerTest.lastAnswer().getJSONObject("r").getJSONObject("ziliao");
	}

	@Test
	public void refusedForMissingFieldThenSavedWithPhotos() throws Exception {
		ActivityController<SaveUserDataActivity> controller = start("1");
		SaveUserDataActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.qq)).setText("");
		// The submit controls are clicked in turn. The field check must fire first, then the photo
		// check, each with its own toast.
		activity.findViewById(R.id.send_btn1).performClick();
		assertEquals("亲，还没填完哦~", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.qq)).setText("12345");
		// sex 为 "1" 时要有照片
		activity.findViewById(R.id.dosend1).performClick();
		assertEquals("亲，需要上传相册哦~", ShadowToast.getTextOfLatestToast());

		// Two camera photos, 16 and 10 wide. The reply's photo addresses are fetched and their
		// widths compared after sorting.
		PhotoPickerTest.takePhoto(controller, 16, 12);
		PhotoPickerTest.takePhoto(controller, 10, 20);
		activity.findViewById(R.id.send_btn).performClick();
		// 服务器收下的资料: 家乡作 country, 简介作 content, 照片是上传后服务器给的地址, 照片存在服务器上
		JSONObject ziliao = saved(activity);
		assertEquals("资料2", ziliao.getString("country"));
		assertEquals("资料9", ziliao.getString("content"));
		assertEquals("12345", ziliao.getString("qq"));
		assertEquals(Arrays.asList(10, 16), PhotoPickerTest.uploadedWidths(ziliao.getString("photo")));
	}

	@Test
	public void savedWithoutPhotoWhenSexIsNotGiven() throws Exception {
		SaveUserDataActivity activity = start(null).get();
		activity.findViewById(R.id.send_btn1).performClick();
		// Without the sex extra no photo is demanded, and the server stores photo as an empty
		// string.
		assertEquals("", saved(activity).getString("photo"));
	}
}
