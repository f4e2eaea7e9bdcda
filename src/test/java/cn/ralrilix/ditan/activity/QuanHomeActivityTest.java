/*
 * Tests for the home screen: bottom bar tabs, pressing back twice to exit, and the auto-advancing
 * banner. Each test starts the server and builds a fresh QuanHomeActivity, which it keeps in
 * controller and a. clicks reads a click counter from the server and is public static so other
 * tests can reuse it. Every read also increments the counter, so callers compare readings instead
 * of using absolute values.
 */
package cn.ralrilix.ditan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class QuanHomeActivityTest {
	private ActivityController<QuanHomeActivity> controller;
	private QuanHomeActivity a;

	@Before
	public void start() {
		Screens.startServer();
		controller = Robolectric.buildActivity(QuanHomeActivity.class).setup();
		a = controller.get();
	}

	/** 先等转圈的请求答完, 再问服务器某个clickid的点击数(问一次也算一次) */
	public static int clicks(String id) {
		// Waits until no dialog is showing, so the screen's own pending request is answered before
		// the counter is read.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		final ResultData[] r = new ResultData[1];
		InputData input = new InputData();
		input.set("clickid", id);
		DM.process("dadian/index", input, new ITaskListener() {
			@Override
			public void taskFinished(ResultData data) {
				r[0] = data;
			}
		});
		Screens.waitFor(() -> r[0] != null);
		// count must be a numeric string; otherwise parseInt throws and the test fails.
		return Integer.parseInt(r[0].getModel("r").getString("count"));
	}

	@Test
	public void bottomBarShowsTabRecoloursAndRecordsClick() {
		int[][] tabs = { { R.id.bom_2_btn, R.id.home_quanview, R.id.h_bom_text02 },
				{ R.id.bom_x_btn, R.id.home_searchview, R.id.h_bom_text0x },
				{ R.id.bom_4_btn, R.id.home_myview, R.id.h_bom_text04 },
				{ R.id.bom_1_btn, R.id.home_homeview, R.id.h_bom_text01 } };
		String[] ids = { "009", "01x", "011", "008" };
		// The home view and its label show at the start; after each tap, the tab shown before must
		// be hidden and its label turned grey.
		int[] shown = { R.id.home_homeview, R.id.h_bom_text01 };
		for (int i = 0; i < tabs.length; i++) {
			int before = clicks(ids[i]);
			a.findViewById(tabs[i][0]).performClick();
			assertEquals(View.GONE, a.findViewById(shown[0]).getVisibility());
			assertEquals(0xFF999999, ((TextView) a.findViewById(shown[1])).getCurrentTextColor());
			assertEquals(View.VISIBLE, a.findViewById(tabs[i][1]).getVisibility());
			assertEquals(0xFFF23030, ((TextView) a.findViewById(tabs[i][2])).getCurrentTextColor());
			// The tap adds one and this second read adds one.
			assertEquals(before + 2, clicks(ids[i]));
			shown = new int[] { tabs[i][1], tabs[i][2] };
		}
	}

	@Test
	public void secondBackWithinOneAndHalfSecondsExits() {
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("再按一次退出省钱优品", ShadowToast.getTextOfLatestToast());
		// 1600 ms is past the 1.5 second window, so the next back counts as a first press again
		// and only warns.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void bannerAdvancesEveryThreeSecondsUntilDestroyed() {
		final ViewPager banner = (ViewPager) a.findViewById(R.id.ht_galleryview);
		Screens.waitFor(() -> banner.getAdapter() != null);
		int page = banner.getCurrentItem();
		// Three seconds of looper time moves the banner exactly one page.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(page + 1, banner.getCurrentItem());
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.pageitemlayout);
		// There are three dots, indexed by page modulo 3: the new page's dot switches drawable and
		// the old one reverts.
		assertEquals(R.drawable.bannericon0245, shadowOf(dots.getChildAt((page + 1) % 3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bannericon0145, shadowOf(dots.getChildAt(page % 3).getBackground()).getCreatedFromResId());
		controller.pause().stop().destroy();
		// Nine more seconds, three intervals, after destroy must leave the page unchanged.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(page + 1, banner.getCurrentItem());
	}
}
