/*
 * Sends push broadcasts to the application and follows where they lead. For an opened
 * notification, the receiver starts NotificationActivity, and that activity starts pages according
 * to the extra's type. Started intents pile up on the shadow application, so setUp clears them and
 * assertions pop them newest first. Type 1 opens only the home screen. Type 2 also opens
 * WebActivity with a URL and title. Type 3 also downloads an update and starts an installer. A
 * missing or non-JSON extra goes straight to home, and a received (not opened) broadcast starts
 * nothing.
 */
package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.activity.NotificationActivity;
import cn.ralrilix.ditan.activity.QuanHomeActivity;
import cn.ralrilix.ditan.activity.WebActivity;
import cn.ralrilix.ditan.data.GlobalData;

/**
 * 推送通知被点开: 清单里注册的 JgPushReceiver 收到广播, 经 NotificationActivity 按 type 打开页面
 */
@RunWith(RobolectricTestRunner.class)
public class JgPushReceiverTest {

	/**
	 * Shadow of the application; it collects every intent started during a test.
	 */
	private ShadowApplication app;

	@Before
	public void setUp() {
		app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearNextStartedActivities();
	}

	private Intent push(String action, String extra) {
		// 极光的广播总带着通知的文字, 附加的 JSON 可有可无
		Intent intent = new Intent(action).putExtra("cn.jpush.android.ALERT", "新版本上线了");
		if (extra != null) {
			intent.putExtra("cn.jpush.android.EXTRA", extra);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Broadcast delivery is queued on the main looper, so idling it runs the receiver before
		// the started intent is read.
		ShadowLooper.idleMainLooper();
		// Returns null when the broadcast started nothing.
		return app.getNextStartedActivity();
	}

	// 点开通知: NotificationActivity 带着 type 启动, 打开各页面, 回到前台时自己关闭
	private void open(String extra) {
		Intent intent = push("cn.jpush.android.intent.NOTIFICATION_OPENED", extra);
		assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
		// Setup runs the whole start sequence, and the activity has already finished by the time
		// setup returns.
		Activity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
	}

	// 最后打开的在前
	private void assertStarted(Class<?> cls) {
		assertEquals(cls.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void type1OpensHome() {
		open("{\"type\":\"1\"}");
		assertStarted(QuanHomeActivity.class);
		// Nothing besides home was started.
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void type2OpensHomeAndWebPageWithTitle() {
		open("{\"type\":\"2\",\"url\":\"http://www.app.example/help/privacy.html\",\"title\":\"隐私政策\"}");
		// peek leaves the web intent queued, so assertStarted can still pop it next.
		Intent web = app.peekNextStartedActivity();
		assertStarted(WebActivity.class);
		assertEquals("http://www.app.example/help/privacy.html", web.getStringExtra(ViewHelper.STRTYPE));
		// The title is passed through GlobalData.title rather than as an intent extra.
		assertEquals("隐私政策", GlobalData.title);
		assertStarted(QuanHomeActivity.class);
	}

	@Test
	public void type3OpensHomeAndDownloadsUpdate() throws Exception {
		Screens.startServer();
		open("{\"type\":\"3\",\"url\":\"http://api.example/apk/whynot_1.1.apk\"}");
		assertTrue(ShadowToast.showedToast("正在下载新版本..."));
		// 下载在后台线程, 安装界面可能在首页之前或之后打开
		final List<String> started = new ArrayList<String>();
		// Each poll drains every started intent until two are seen. The installer intent has no
		// component, so its MIME type is recorded instead of a class name.
		Screens.waitFor(() -> {
			for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
				started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getType());
			}
			return started.size() == 2;
		});
		assertTrue(started.contains(QuanHomeActivity.class.getName()));
		assertTrue(started.contains("application/vnd.android.package-archive"));
	}

	@Test
	public void missingOrUnreadableExtraOpensHomeAndOtherActionsDoNothing() {
		assertEquals(QuanHomeActivity.class.getName(),
				push("cn.jpush.android.intent.NOTIFICATION_OPENED", null).getComponent().getClassName());
		assertNull(app.getNextStartedActivity());
		// A value that is not JSON is treated like a missing extra.
		assertEquals(QuanHomeActivity.class.getName(),
				push("cn.jpush.android.intent.NOTIFICATION_OPENED", "type=1").getComponent().getClassName());
		// A received broadcast starts nothing, even with a valid extra.
		assertNull(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"type\":\"1\"}"));
	}
}
