/*
 * Checks the fourth bottom tab of QuanHomeActivity against the local server, starting every test
 * logged out. userId() reads the stored user id, and openMyTabLoggedIn waits for it before a test
 * taps a row. next() runs the activity from the home screen's next started intent, so the orders
 * web page, the feedback form and the rebate guide are inspected as live screens. The tests cover
 * the header before and after login, the stored id reaching later requests, clearing the image
 * cache, sharing to Weixin, and the search and guide entries.
 */
package cn.ralrilix.ditan.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.activity.QuanHomeActivity;
import cn.ralrilix.ditan.activity.RebateGuideActivity;
import cn.ralrilix.ditan.activity.SearchDetailActivity;
import cn.ralrilix.ditan.activity.SugestActivity;
import cn.ralrilix.ditan.activity.WebActivity;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.LocalFileStore;
import cn.ralrilix.ditan.biz.SharePrefData;
import cn.ralrilix.ditan.data.GlobalData;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
	private QuanHomeActivity home;

	@Before
	public void loggedOut() throws Exception {
		Screens.startServer();
		// 登录的替身和用户id是静态的, 整个 JVM 里都在: 每个测试从未登录开始
		Field instance = AlibcLogin.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		home = Robolectric.buildActivity(QuanHomeActivity.class).setup().get();
		// Clears the stored uid too, so both the login instance and the user id start empty.
		GlobalData.userBean.setUid(home, "");
	}

	private String userId() {
		return SharePrefData.getStrFromPref(home, "user_id");
	}

	private View view(int id) {
		return home.findViewById(id);
	}

	/** 点"我的", 未登录时自己打开登录, 等服务器登记完 */
	private void openMyTabLoggedIn() {
		view(R.id.bom_4_btn).performClick();
		Screens.waitFor(() -> !TextUtils.isEmpty(userId()));
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Class<T> cls) {
		// Builds and sets up the activity from the next intent the home activity started, so the
		// launched screen actually runs.
		return (T) Robolectric.buildActivity(cls, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void headerShowsStoredNickAtOnceThenLogsIn() {
		SharePrefData.saveStrToPref(home, "username", "老用户");
		SharePrefData.saveStrToPref(home, "avaterpic", "http://www.app.example/img/avatar.png");
		view(R.id.bom_4_btn).performClick();
		// The stored nick is expected on screen right after the tap, before login finishes.
		assertEquals("老用户", ((TextView) view(R.id.mynick)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.mynoloaginbtn).getVisibility());
		// The avatar comes from the stored URL; the wait passes once the image view has a
		// drawable.
		Screens.waitFor(() -> ((ImageView) view(R.id.avataritempic)).getDrawable() != null);
		Screens.waitFor(() -> !TextUtils.isEmpty(userId()));
		assertEquals(View.GONE, view(R.id.mynoloaginbtn).getVisibility());
		// After login the server's name replaces the stored one.
		assertEquals("本地用户", ((TextView) view(R.id.mynick)).getText().toString());
	}

	@Test
	public void loginStoresUserIdAndNextRequestCarriesIt() {
		view(R.id.bom_4_btn).performClick();
		// This is the number of dialogs shown so far, so the check below counts only what opening
		// the tab adds.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Screens.waitFor(() -> !TextUtils.isEmpty(userId()));
		Screens.idle(300);
		// 只打开一次登录: 一次登记, 一个等待框
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		String uid = userId();
		assertEquals(uid, GlobalData.userBean.getUid());
		assertEquals("本地用户", SharePrefData.getStrFromPref(home, "username"));
		assertEquals("http://www.app.example/img/avatar.png", SharePrefData.getStrFromPref(home, "avaterpic"));

		// 同一个账号再登录, 服务器给回同一个id
		GlobalData.userBean.setUid(home, "");
		// With the uid cleared, the login button starts a second login.
		view(R.id.mynoloaginbtn).performClick();
		Screens.waitFor(() -> !TextUtils.isEmpty(userId()));
		assertEquals(uid, userId());

		final List<ResultData> answers = new ArrayList<ResultData>();
		InputData input = new InputData();
		DM.process("mycoupon/index", input, new ITaskListener() {
			@Override
			public void taskFinished(ResultData result) {
				answers.add(result);
			}
		});
		Screens.waitFor(() -> !answers.isEmpty());
		// Checked once an answer has arrived, on the same InputData instance that was passed in.
		assertEquals(uid, input.getString("userid"));
	}

	@Test
	public void clearCacheDeletesImageFilesKeepsFolders() throws Exception {
		openMyTabLoggedIn();
		File cached = new File(LocalFileStore.getImagePath(), "sub/pic_1.png");
		// The nested folder lets the test check that files inside subfolders are deleted while the
		// folders remain.
		cached.getParentFile().mkdirs();
		// Creates an empty file.
		new FileOutputStream(cached).close();
		view(R.id.cleardata).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		// A waiting dialog is expected while the cache is being cleared.
		assertTrue(waiting.isShowing());
		Screens.waitFor(() -> "缓存已清理".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(waiting.isShowing());
		assertFalse(cached.exists());
		assertTrue(cached.getParentFile().isDirectory());
	}

	@Test
	public void ordersPageTitledWithUrlAndProgress() {
		openMyTabLoggedIn();
		view(R.id.tborder).performClick();
		WebActivity web = next(WebActivity.class);
		assertEquals("我的订单", ((TextView) web.findViewById(R.id.title_tx)).getText().toString());
		// GlobalData.title is expected to stay empty while the page shows its own title.
		assertEquals("", GlobalData.title);
		// The WebView is the first child of weblayout.
		WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.weblayout)).getChildAt(0);
		assertEquals("http://h5.m.taobao.com/mlapp/olist.html?tabCode=all&sta=5", shadowOf(page).getLastLoadedUrl());
		ProgressBar progress = (ProgressBar) web.findViewById(R.id.progress);
		// Calls the registered chrome client directly to play progress updates: 40 shows the bar
		// at 40, and 100 hides it.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals(40, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void feedbackEmptyIsRefusedTextIsSentAndCloses() {
		openMyTabLoggedIn();
		view(R.id.sugest).performClick();
		SugestActivity sugest = next(SugestActivity.class);
		// Any dialog beyond this count would mean the empty form was sent.
		int dialogs = ShadowDialog.getShownDialogs().size();
		sugest.findViewById(R.id.commit).performClick();
		Screens.idle(300);
		assertEquals("亲，反馈不能为空哟~", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(sugest.isFinishing());

		((EditText) sugest.findViewById(R.id.sugest)).setText("希望多些零食券 & 日用品=好");
		sugest.findViewById(R.id.commit).performClick();
		// Sending the text should end with the activity finishing and a thank-you toast.
		Screens.waitFor(sugest::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareHandsServerDataToWeixin() {
		openMyTabLoggedIn();
		// sentReqs keeps requests from earlier tests, so this test's request is the one at the old
		// size.
		int sent = WXAPIFactory.sentReqs.size();
		view(R.id.share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.weixin).performClick();
		// The share sheet closes as soon as an option is tapped.
		assertFalse(sheet.isShowing());
		Screens.waitFor(() -> WXAPIFactory.sentReqs.size() > sent);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(sent);
		// WXSceneSession targets a chat session.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("领券再买, 省钱优品", req.message.title);
		// The description starts with the logged-in user's name from the server.
		assertTrue(req.message.description.startsWith("本地用户邀请你"));
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://api.example/apk/"));
		assertNotNull(req.message.thumbData);
	}

	@Test
	public void searchAndRebateGuideOpen() {
		openMyTabLoggedIn();
		view(R.id.gosearchquan).performClick();
		assertEquals(SearchDetailActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		view(R.id.guidedetail).performClick();
		RebateGuideActivity guide = next(RebateGuideActivity.class);
		ViewGroup layout = (ViewGroup) guide.findViewById(R.id.layout);
		// The guide shows two images.
		assertEquals(2, layout.getChildCount());
		int winW = GlobalData.getWinW(guide);
		ImageView first = (ImageView) layout.getChildAt(0);
		assertEquals(winW, first.getLayoutParams().width);
		// The height is the window width times 1.4070, cut to an int; a 720 px width gives 1013.
		assertEquals((int) (winW * 1.4070f), first.getLayoutParams().height);
		// Each image is checked by the drawable resource it was created from.
		assertEquals(R.drawable.quantwo_01, shadowOf(first.getDrawable()).getCreatedFromResId());
		ImageView second = (ImageView) layout.getChildAt(1);
		assertEquals(R.drawable.quantwo_02, shadowOf(second.getDrawable()).getCreatedFromResId());
	}
}
