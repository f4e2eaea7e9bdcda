/*
 * Tests for the launch flow: what the application sets up at start, the launcher intent resolving
 * to the splash screen, and the two-second delay before the home screen. They also cover a splash
 * that is not the task root, the agreement dialog and the storage permission dialogs. Only the
 * first test starts the server, because it goes on to load coupon rows on the home screen.
 * showAgreeTips wraps the static dialog call and collects the button positions its listener
 * reports.
 */
package cn.ralrilix.ditan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.biz.LocalFileStore;
import cn.ralrilix.ditan.biz.PopBtnListener;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launcherOpensHomeWithCouponRows() {
		Screens.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// 应用启动: 缓存目录已建, 交易SDK初始化的提示
		ShadowLooper.idleMainLooper();
		// The idle above runs the messages queued while the application started, and those
		// messages show this toast.
		assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(LocalFileStore.getImagePath()).isDirectory());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		// The time is taken before the activity is built, so the delay is measured from its
		// creation.
		long created = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// 2秒后才进首页
		ShadowLooper.idleMainLooper(created + 1900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		// The idle reached 1900 ms after creation and the screen is still the splash; 200 ms more
		// passes two seconds and it finishes.
		assertFalse(splash.isFinishing());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(QuanHomeActivity.class.getName(), next.getComponent().getClassName());

		// The home screen is started with the very intent that the splash queued.
		final QuanHomeActivity home = Robolectric.buildActivity(QuanHomeActivity.class, next).setup().get();
		Screens.waitFor(() -> {
			RecyclerView list = (RecyclerView) home.findViewById(R.id.list_view);
			// The list may not exist until the home data arrives, so it is looked up again each
			// round.
			return list != null && list.getChildCount() > 1;
		});
		RecyclerView list = (RecyclerView) home.findViewById(R.id.list_view);
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.name);
		assertTrue(name.getText().length() > 0);
	}

	@Test
	public void splashThatIsNotTaskRootFinishesAtOnce() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
		// This must be set before setup, because the splash finishes during creation when it is
		// not the task root.
		shadowOf(controller.get()).setIsTaskRoot(false);
		controller.setup();
		assertTrue(controller.get().isFinishing());
	}

	private static List<Integer> showAgreeTips(SplashActivity activity, int type) {
		final List<Integer> answers = new ArrayList<Integer>();
		SplashActivity.showAgreeTips(activity, type, new PopBtnListener() {
			@Override
			public void btnClick(int position) {
				answers.add(position);
			}
		});
		return answers;
	}

	@Test
	public void agreeTipsAnswerQuitAgreeAndClose() {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		List<Integer> answers = showAgreeTips(activity, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Type 1 hides the close button.
		assertEquals(View.GONE, dialog.findViewById(R.id.close).getVisibility());
		// 返回键不关闭
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());

		// The list for this second dialog is dropped, so the assertion below reads only what the
		// first dialog's listener reported.
		showAgreeTips(activity, 0);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.close).getVisibility());
		dialog.findViewById(R.id.quit).performClick();
		assertEquals("[1]", answers.toString());

		// Close reports position 0.
		List<Integer> closed = showAgreeTips(activity, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		assertEquals("[0]", closed.toString());
	}

	@Test
	public void agreementLinkOpensRulePage() {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		showAgreeTips(activity, 1);
		TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info);
		android.text.Spanned text = (android.text.Spanned) info.getText();
		// The first span covers the service agreement title; the second opens RuleWebActivity with
		// the privacy page URL somewhere in its extras.
		android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
		assertEquals("《喜购用户服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[1].onClick(info);
		Intent rule = shadowOf(activity).getNextStartedActivity();
		assertEquals(RuleWebActivity.class.getName(), rule.getComponent().getClassName());
		assertTrue(rule.getExtras().toString().contains("http://www.app.example/help/privacy.html"));
	}

	@Test
	public void storagePermissionGrantedOpensHome() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity activity = controller.get();
		// The request goes out first; granting, then pause and resume, make the activity check
		// again and move on to the home screen.
		activity.requestPermission();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		controller.pause().resume();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuanHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storagePermissionDeniedShowsRetryThenSettings() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity activity = controller.get();
		// 系统还会再问: 提示重试
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.READ_EXTERNAL_STORAGE, true);
		// With the rationale true for both permissions, the system would ask again, so resuming
		// after the request shows the retry dialog.
		activity.requestPermission();
		controller.pause().resume();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您需要向我们授权存储空间权限才能正常访问省钱优品APP",
				((TextView) dialog.findViewById(R.id.info)).getText().toString());

		// 重试时被永久拒绝: 提示去设置页
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		// With the rationale now false for the write permission, tapping retry and resuming counts
		// as a permanent denial and shows the settings dialog.
		dialog.findViewById(R.id.ok_btn).performClick();
		controller.pause().resume();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.info)).getText().toString().contains("设置路径"));
		// Clears earlier started intents so the next read is the settings intent.
		shadowOf(activity).clearNextStartedActivities();
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// 关闭即结束启动页
		activity.requestPermission();
		// A third round brings up a dialog again; its close button finishes the splash without
		// starting anything.
		controller.pause().resume();
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
