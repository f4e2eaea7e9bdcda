/*
 * Drives SearchDetailActivity through leaving and returning to the app with text on the clipboard,
 * and expects a search popup on return. pressKey sets the clip, sends the close-system-dialogs
 * broadcast with a reason, then pauses and stops the activity. comeBack resumes the activity and
 * waits for a newer dialog. The test checks that a recentapps reason leaves
 * GlobalData.checkClipboard false while homekey sets it, that quit closes the popup without
 * starting anything, and that tapping a result opens it and then starts a search for the clip.
 */
package cn.ralrilix.ditan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.activity.SearchDetailActivity;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class ClipboardSearchPopTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<SearchDetailActivity> controller;

	/**
	 * The reason extra uses the values the system puts on this broadcast for the home and
	 * recent-apps keys. Pausing and stopping afterwards puts the app in the background, so a later
	 * restart counts as a return.
	 */
	private void pressKey(String reason, String clip) {
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("label", clip));
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
		Screens.idle(0);
		controller.pause().stop();
	}

	/** 回到应用, 等弹窗出来 */
	private Dialog comeBack() {
		// Remembering the latest dialog first lets the wait tell a new popup apart from one shown
		// earlier.
		final Dialog old = ShadowDialog.getLatestDialog();
		controller.restart().start().resume();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != old);
		Screens.idle(50);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void popupAfterHomeAndReturn() {
		Screens.startServer();
		GlobalData.checkClipboard = false;
		controller = Robolectric.buildActivity(SearchDetailActivity.class).setup();
		Screens.idle(500);
		pressKey("recentapps", "面膜");
		assertFalse(GlobalData.checkClipboard);
		// Resumes the activity that pressKey stopped, so the next home-key press also starts from
		// the foreground.
		controller.restart().start().resume();
		pressKey("homekey", "面膜");
		assertTrue(GlobalData.checkClipboard);
		Dialog pop = comeBack();
		ListView list = pop.findViewById(R.id.xlistview);
		// Child 1 of the popup list is expected to carry the heading naming the clipboard text.
		assertEquals("以下是“面膜”的搜索结果", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		pop.findViewById(R.id.quit).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(pop.isShowing());
		// Null means the quit tap started no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		pressKey("homekey", "连衣裙");
		pop = comeBack();
		list = pop.findViewById(R.id.xlistview);
		TextView name = list.getChildAt(2).findViewById(R.id.name);
		assertTrue(name.getText().toString().contains("连衣裙"));
		list.getChildAt(2).performClick();
		// The tap first starts a view intent. The search activity start is expected only after a
		// second of main-looper time, as the next queued intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(pop.isShowing());
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchDetailActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("连衣裙", search.getStringExtra(ViewHelper.STRTYPE));

		// 同一段文字不再搜索
		pressKey("homekey", "连衣裙");
		Dialog last = ShadowDialog.getLatestDialog();
		controller.restart().start().resume();
		Screens.idle(1000);
		// The same dialog object after a second of idling shows that no popup was created.
		assertSame(last, ShadowDialog.getLatestDialog());
	}
}
