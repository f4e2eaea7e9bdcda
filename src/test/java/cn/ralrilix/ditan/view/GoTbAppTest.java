/*
 * Exercises the two GoTbApp classes from a SugestActivity. One is the class in the biz package,
 * named in full; the other is the class in this package, which the bare name resolves to. opened()
 * drains the started-activity queue, so each assertion sees only the pages opened since the
 * previous drain. Shown-dialog counts are cumulative over a test, which is how the tests detect a
 * call that added no prompt.
 */
package cn.ralrilix.ditan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import cn.ralrilix.ditan.activity.SugestActivity;
import cn.torvirex.client.activity.R;

/**
 * 两个"去淘宝"提示: 弹框, 2秒后经百川(替身)打开并关掉自己; 弹框还在时再叫一次不会再弹一个
 */
@RunWith(RobolectricTestRunner.class)
public class GoTbAppTest {
	private SugestActivity a;

	@Before
	public void start() {
		a = Robolectric.buildActivity(SugestActivity.class).setup().get();
	}

	/** 打开过的页面地址 */
	private List<String> opened() {
		List<String> urls = new ArrayList<String>();
		// Each getNextStartedActivity call removes that intent, so the loop empties the queue and
		// returns the data URLs in the order they were started.
		for (Intent intent; (intent = shadowOf(a).getNextStartedActivity()) != null;) {
			urls.add(intent.getDataString());
		}
		return urls;
	}

	@Test
	public void bizPromptAnimatesThenOpensItemAndCloses() {
		// The name is fully qualified because the bare GoTbApp refers to the class in this view
		// package.
		cn.ralrilix.ditan.biz.GoTbApp.quanItemIdOpenTbApp(a, "701001", "39.9");
		ShadowLooper.idleMainLooper();
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(pop.isShowing());
		assertTrue(((AnimationDrawable) pop.findViewById(R.id.image).getBackground()).isRunning());
		cn.ralrilix.ditan.biz.GoTbApp.quanItemIdOpenTbApp(a, "701001", "39.9");
		ShadowLooper.idleMainLooper();
		// getShownDialogs counts every dialog shown in this test, so 1 after two calls means the
		// second call added none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Nothing is expected to open before the two seconds pass.
		assertTrue(opened().isEmpty());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("http://item.taobao.com/item.htm?id=701001"), opened());
		assertFalse(pop.isShowing());
	}

	@Test
	public void secondCallDuringPromptOpensOnlyTheFirstItem() {
		GoTbApp.quanItemIdOpenTbApp(a, "701001", "39.9");
		GoTbApp.quanItemIdOpenTbApp(a, "701002", "89");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("http://item.taobao.com/item.htm?id=701001"), opened());
	}

	@Test
	public void viewPromptShowsTypeTextThenOpensUrlAndCloses() {
		GoTbApp.quanItemIdOpenTbApp(a, "701002", "89");
		ShadowLooper.idleMainLooper();
		Dialog pop = ShadowDialog.getLatestDialog();
		assertEquals("券后¥89", ((TextView) pop.findViewById(R.id.info)).getText().toString());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("http://item.taobao.com/item.htm?id=701002"), opened());
		assertFalse(pop.isShowing());

		// Expected to be false while the package installed just below is absent from the shadow
		// package manager.
		assertFalse(GoTbApp.urlOpenTbApp(a, "http://www.app.example/topic.html?id=701002"));
		PackageInfo taobao = new PackageInfo();
		taobao.packageName = "com.taobao.taobao";
		shadowOf(a.getPackageManager()).installPackage(taobao);
		assertTrue(GoTbApp.urlOpenTbApp(a, "http://www.app.example/topic.html?id=701002"));
		ShadowLooper.idleMainLooper();
		pop = ShadowDialog.getLatestDialog();
		assertEquals("喜购带你去淘宝", ((TextView) pop.findViewById(R.id.name)).getText().toString());
		assertEquals("最高省80%", ((TextView) pop.findViewById(R.id.info)).getText().toString());
		GoTbApp.flgoodsOpenTbApp(a, "http://www.app.example/topic.html?id=701002");
		ShadowLooper.idleMainLooper();
		// The count was already 2 from the item prompt and the URL prompt, so flgoodsOpenTbApp
		// added no dialog while the URL prompt was up.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Checked with contains, so other URLs opened since the last drain don't fail the test.
		assertTrue(opened().contains("http://www.app.example/topic.html?id=701002"));
		assertFalse(pop.isShowing());
	}
}
