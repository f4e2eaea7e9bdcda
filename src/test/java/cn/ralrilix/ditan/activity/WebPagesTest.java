/*
 * Opens RuleWebActivity under Robolectric the same way a link in the agreement dialog does, then
 * checks what the page builds: the title text, the URL given to its WebView, the error panel and
 * the two ways of leaving. The WebView's shadow records each load and go-back call, so the test
 * reads its results from the shadow rather than from a rendered page.
 */
package cn.ralrilix.ditan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ralrilix.ditan.biz.ViewHelper;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void rulePageLoadsRetriesOnErrorAndGoesBackBeforeClosing() {
		Application app = RuntimeEnvironment.getApplication();
		String privacy = "http://www.app.example/help/privacy.html";
		// 协议弹框里的链接这样打开
		ViewHelper.startsActivity(app, privacy, "隐私政策", RuleWebActivity.class);
		// ViewHelper.startsActivity only queues an intent on the shadow application, so
		// buildActivity takes that queued intent and the activity receives the same extras the
		// link passed.
		RuleWebActivity rule = Robolectric.buildActivity(RuleWebActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("隐私政策", ((TextView) rule.findViewById(R.id.title_tx)).getText().toString());
		// The WebView is taken as the first child of weblayout, so the activity must add it there
		// itself.
		WebView page = (WebView) ((ViewGroup) rule.findViewById(R.id.weblayout)).getChildAt(0);
		ShadowWebView web = shadowOf(page);
		assertEquals(privacy, web.getLastLoadedUrl());
		// The shadow's history is filled by hand here, because the back click later needs an entry
		// to go back to.
		web.pushEntryToHistory(privacy);

		// 出错面板: 点一下重新加载, 之后标题带 404 时显示, 否则隐藏
		View error = rule.findViewById(R.id.neterrorlayout);
		// A different URL is loaded first, so the retry click must reload the page's own URL and
		// not whatever the WebView loaded last.
		page.loadUrl("http://www.app.example/help/other.html");
		error.performClick();
		assertEquals(privacy, web.getLastLoadedUrl());
		// Titles reach the page through its chrome client. A title containing 404 shows the panel,
		// and a normal title hides it again.
		web.getWebChromeClient().onReceivedTitle(page, "404 Not Found");
		assertEquals(View.VISIBLE, error.getVisibility());
		web.getWebChromeClient().onReceivedTitle(page, "隐私政策");
		assertEquals(View.GONE, error.getVisibility());

		// 返回: 先退网页历史, 没有历史才关闭
		web.pushEntryToHistory("http://www.app.example/help/agreement.html");
		rule.findViewById(R.id.back_icon).performClick();
		// With history present, back calls goBack exactly once and the activity stays open. The
		// closed button finishes it without looking at history.
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(rule.isFinishing());
		rule.findViewById(R.id.closed).performClick();
		assertTrue(rule.isFinishing());
	}
}
