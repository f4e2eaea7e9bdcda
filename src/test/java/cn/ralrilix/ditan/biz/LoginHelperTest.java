/*
 * Runs LoginHelper against the local server from a plain Activity. setUp initialises Res and
 * empties the stored uid, so each test starts logged out. Version checks depend on Wi-Fi. Without
 * a connection, the dialog that appears closes without an ok button. With one, the dialog shows
 * the server's notes, and ok starts a download and then an install intent. Registration answers
 * come back through a listener, and GlobalData.userBean and myIntegral are updated from the reply.
 */
package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.sns.SnsManage;
import cn.ralrilix.ditan.sns.SnsWeixin;
import cn.torvirex.client.activity.R;

import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 版本检查 (index/vercheck) 和第三方登录 (user/register, 微信授权)
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

	private Activity activity;
	private final List<ResultData> results = new ArrayList<ResultData>();

	@Before
	public void setUp() {
		Screens.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Res.init(activity); // 程序的页面启动时都先做这一步
		GlobalData.userBean.setUid(activity, "");
	}

	@Test
	public void newerVersionShowsLogOnWifiAndOkDownloads() throws Exception {
		// 没连 Wi-Fi: 不弹框
		LoginHelper.instance().checkVersionUpdata(activity, 0, null);
		// The first dialog is awaited until it closes. It holds no ok view, so no update was
		// offered.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok));

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		// Giving the WifiInfo an address and setting it as the connection makes the next check see
		// Wi-Fi.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		LoginHelper.instance().checkVersionUpdata(activity, 0, null);
		Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新增分类浏览, 修复已知问题", ((TextView) dialog.findViewById(R.id.info)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		// ok dismisses the dialog before the download starts.
		assertFalse(dialog.isShowing());
		Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The install intent's data path is LocalFileStore.getTmpPath().
		assertEquals(LocalFileStore.getTmpPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void currentVersionAnswersListenerForTaskElseToast() {
		// The installed version code is set to 2. With task id 1 the listener is called; with task
		// id 0 and no listener, a toast appears instead.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		final List<Integer> clicks = new ArrayList<Integer>();
		LoginHelper.instance().checkVersionUpdata(activity, 1, (pos, value) -> clicks.add(pos));
		Screens.waitFor(() -> !clicks.isEmpty());
		LoginHelper.instance().checkVersionUpdata(activity, 0, null);
		Screens.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerSavesUserAndAnswersListener() {
		GlobalData.myIntegral = 50;
		LoginHelper.instance().doLoginQQ(activity, "小明", "http://api.example/img/avatar_qq.png", "qq_1001", "1", results::add);
		Screens.waitFor(() -> !results.isEmpty());
		String uid = results.get(0).getModel("response").getModel("user").getString("userid");
		assertFalse(uid.isEmpty());
		assertEquals(uid, GlobalData.userBean.getUid(activity));
		assertEquals("小明", GlobalData.userBean.getUserName());
		assertEquals("1", GlobalData.userBean.getSex());
		// myIntegral was 50 before registering and ends as 0, so registration overwrites it.
		assertEquals(0, GlobalData.myIntegral);
		// %USERID% is replaced by the uid followed by the letter a.
		assertEquals("http://www.app.example/shop?u=" + uid + "a",
				LoginHelper.instance().doStoreShopUrl(activity, "http://www.app.example/shop?u=%USERID%"));
	}

	@Test
	public void registerErrorShowsDescAndEmptyNameAnswersAtOnce() {
		LoginHelper.instance().doSinaLogin(activity, "", "", "sina_1001", results::add);
		// An empty name answers null at once, before any request, so the result is present without
		// waiting.
		assertEquals(1, results.size());
		assertNull(results.get(0));

		// A blank id makes registration fail: the listener gets null, a toast shows, and the
		// stored uid stays empty.
		LoginHelper.instance().doSinaLogin(activity, "小红", "", " ", results::add);
		Screens.waitFor(() -> results.size() == 2);
		assertNull(results.get(1));
		assertEquals("登录失败, 请重试", ShadowToast.getTextOfLatestToast());
		assertEquals("", GlobalData.userBean.getUid(activity));
	}

	@Test
	public void weixinLoginSendsAuthRequest() {
		WXAPIFactory.sentReqs.clear();
		SnsWeixin.instance().init(activity);
		SnsWeixin.instance().doLogin(activity);
		// WXAPIFactory keeps the registered app id and every request sent. The login request asks
		// for scope snsapi_userinfo and sets SnsManage.ISWXLOGIN.
		assertEquals(SnsWeixin.WEIXIN_APP_ID, WXAPIFactory.registeredAppId);
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sentReqs.get(0)).scope);
		assertTrue(SnsManage.ISWXLOGIN);
	}
}
