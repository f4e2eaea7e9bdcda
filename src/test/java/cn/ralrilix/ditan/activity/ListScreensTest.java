/*
 * Robolectric tests that drive the list screens against the local server started before each test.
 * Three shared routines take a screen class plus the expected counts, titles and item ids, so one
 * routine covers several screens with the same layout. Row counts include one header and one
 * footer row, so 57 items give 59. tapOpens checks that a row click starts a view intent that
 * carries the item id.
 */
package cn.ralrilix.ditan.activity;

import static cn.ralrilix.ditan.view.fragment.HotQuanFragmentTest.grid;
import static cn.ralrilix.ditan.view.fragment.HotQuanFragmentTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;
import cn.torvirex.client.activity.R;

/**
 * 每日/品牌/9.9 列表, TOP100 和热销页, 我的优惠券, 以及 ViewHelper.goType, 对本地服务器
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	@Before
	public void startServer() {
		Screens.startServer();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 点一行, 应以商品id打开商品页 */
	private static void tapOpens(Activity activity, View row, String itemId) {
		row.performClick();
		// Takes the next queued started intent off the queue; if the click started nothing, this
		// is null and the next line fails.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(itemId, opened.getData().getQueryParameter("id"));
	}

	/**
	 * 标题条的页面: 第一页, 滑到底, 点第tab个标题换到它的列表, 点一行, 回到第一个标题, 返回
	 */
	private static void titledScreen(Class<? extends Activity> screen, int allRows, int tab, String tabFirst, String itemId) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.homeviewpage);
		// More than 2 means at least one item row besides the header and footer; grid is read
		// again each round because the page view may not exist yet.
		Screens.waitFor(() -> grid(pager, 0) != null && grid(pager, 0).getCount() > 2);
		ViewGroup titles = (ViewGroup) activity.findViewById(R.id.quanhometitle_layout);
		assertEquals(4, titles.getChildCount());
		assertEquals("全部", text(titles.getChildAt(0), R.id.name));
		scrollToEnd(grid(pager, 0));
		assertEquals(allRows, grid(pager, 0).getCount());

		titles.getChildAt(tab).performClick();
		Screens.waitFor(() -> grid(pager, tab) != null && grid(pager, tab).getCount() > 2);
		assertEquals(0xffff6666, ((TextView) titles.getChildAt(tab).findViewById(R.id.name)).getCurrentTextColor());
		assertEquals(0xff7f7f7e, ((TextView) titles.getChildAt(0).findViewById(R.id.name)).getCurrentTextColor());
		// Child 0 is the header, so child 1 is the first item row of the chosen title.
		View row = grid(pager, tab).getChildAt(1);
		assertEquals(tabFirst, text(row, R.id.name));
		tapOpens(activity, row, itemId);
		// 回到已加载完的第一个标题, 滚动后底部仍是没有更多
		titles.getChildAt(0).performClick();
		// These idles let the page switch and the jump to the top settle before scrolling again,
		// so the footer of the already complete list is reached a second time.
		Screens.idle(300);
		grid(pager, 0).setSelection(0);
		Screens.idle(300);
		scrollToEnd(grid(pager, 0));

		activity.findViewById(R.id.back_icon).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyDayListNewestFirstByTitle() {
		// 57件全部: 刷新头 + 57行 + 底部
		titledScreen(EveryDayListActivity.class, 59, 2, "男士袜子中筒纯棉10双装", "702012");
	}

	@Test
	public void brandListOnlyTmall() {
		titledScreen(BrandListActivity.class, 24, 2, "补水保湿面膜女玻尿酸20片装", "703001");
	}

	@Test
	public void nineListUpToNinePointNine() {
		titledScreen(NineListActivity.class, 11, 2, "加厚垃圾袋家用手提式100只", "705002");
	}

	/** 用手指滑到底要第二页, 答复回来前换到第二个标题: 两页都留在第一个标题, 第二个标题只有自己的行 */
	private static void nextPageStaysWithItsTitle(Class<? extends Activity> screen, int secondRows) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.homeviewpage);
		Screens.waitFor(() -> grid(pager, 0) != null && grid(pager, 0).getCount() > 2);
		ListView all = grid(pager, 0);
		// Scrolls 50 pixels at a time until the last position, the footer, is visible, which asks
		// for the next page.
		while (all.getLastVisiblePosition() < all.getCount() - 1) {
			all.scrollListBy(50);
		}
		((ViewGroup) activity.findViewById(R.id.quanhometitle_layout)).getChildAt(1).performClick();
		// The second title is chosen while that page request is still outstanding; this waits for
		// the second title's own rows.
		Screens.waitFor(() -> grid(pager, 1) != null && grid(pager, 1).getCount() > 2);
		// The first title must end up with both pages: 20 item rows plus header and footer.
		Screens.waitFor(() -> all.getCount() == 1 + 20 + 1);
		assertEquals(1 + secondRows + 1, grid(pager, 1).getCount());
	}

	@Test
	public void nextPageStaysWithItsTitle() {
		nextPageStaysWithItsTitle(BrandListActivity.class, 5);
		nextPageStaysWithItsTitle(EveryDayListActivity.class, 10);
	}

	/** 一个列表的页面: 第一行, 滑到底, 点第一行 */
	private static void singleList(Class<? extends Activity> screen, String first, String price, String goodsId) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlistview);
		Screens.waitFor(() -> list.getChildCount() > 2);
		View row = list.getChildAt(1);
		assertEquals(first, text(row, R.id.name));
		assertEquals(price, text(row, R.id.price));
		scrollToEnd(list);
		// Every single-list screen here is expected to hold 57 items once it is fully loaded.
		assertEquals(1 + 57 + 1, list.getCount());
		// Back to the top, then an idle, so that child 1 is again the first item row before it is
		// tapped.
		list.setSelection(0);
		Screens.idle(300);
		tapOpens(activity, list.getChildAt(1), goodsId);
	}

	@Test
	public void dataokeTopBySales() {
		singleList(DataokeTopActivity.class, "抽纸整箱家用30包原木纸巾", "天猫价 ￥39.9", "705001");
	}

	@Test
	public void dataokeHotSaleByCoupon() {
		singleList(DataokeHotSaleActivity.class, "男士夹克春秋款休闲外套", "天猫价 ￥199", "702005");
	}

	/**
	 * The fixed screen size sets how many rows get laid out, and the getChildCount checks below
	 * depend on that.
	 */
	@Test
	@Config(qualifiers = "w360dp-h760dp")
	public void myCouponsAreTheOnesOpenedNewestFirst() {
		EveryDayListActivity day = Robolectric.buildActivity(EveryDayListActivity.class).setup().get();
		// A new user id for each run, so coupons that earlier runs stored on the server do not
		// count.
		final String uid = "u" + System.nanoTime();
		// The static user is reset to an empty id in finally, so later tests do not run as this
		// user.
		GlobalData.userBean.setUid(day, uid);
		try {
			final ViewGroup pager = (ViewGroup) day.findViewById(R.id.homeviewpage);
			Screens.waitFor(() -> grid(pager, 0) != null && grid(pager, 0).getCount() > 3);
			tapOpens(day, grid(pager, 0).getChildAt(1), "708004");
			// Waits for the server to record the first coupon before the second tap, so the two
			// records arrive in a known order.
			Screens.waitFor(() -> Screens.myCoupons(uid).size() == 1);
			tapOpens(day, grid(pager, 0).getChildAt(2), "708003");
			Screens.waitFor(() -> Screens.myCoupons(uid).size() == 2);

			MyQuanListActivity mine = Robolectric.buildActivity(MyQuanListActivity.class).setup().get();
			final ListView list = (ListView) mine.findViewById(R.id.xlistview);
			Screens.waitFor(() -> list.getChildCount() == 4);
			// Newest first: the row opened last is on top, and the second row opens 708004, the
			// first one tapped.
			assertEquals("帆布包女大容量单肩包", text(list.getChildAt(1), R.id.name));
			assertEquals("券后价￥24.9", text(list.getChildAt(1), R.id.quanprice));
			assertEquals("双肩包男电脑背包商务", text(list.getChildAt(2), R.id.name));
			assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.tx_notip).getVisibility());
			tapOpens(mine, list.getChildAt(2), "708004");
		} finally {
			GlobalData.userBean.setUid(day, "");
		}
	}

	@Test
	public void goTypeOpensByType() {
		BaseActivity activity = Robolectric.buildActivity(DataokeTopActivity.class).setup().get();
		// Each pair is a type code and the screen class that goType must start for it.
		Object[][] types = { { "2", BrandListActivity.class }, { "3", NineListActivity.class },
				{ "4", EveryDayListActivity.class }, { "9", DataokeTopActivity.class },
				{ "10", DataokeHotSaleActivity.class } };
		for (Object[] type : types) {
			ModelBean bean = new ModelBean();
			bean.setString("type", (String) type[0]);
			ViewHelper.goType(activity, bean);
			assertEquals(((Class<?>) type[1]).getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// Type 1 opens the url as intent data and puts the title into the static GlobalData.title,
		// which is cleared afterwards so that other tests start without it.
		ModelBean link = new ModelBean();
		link.setString("type", "1");
		link.setString("url", "http://www.app.example/topic.html?key=a");
		link.setString("title", "专题");
		ViewHelper.goType(activity, link);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.app.example/topic.html?key=a", opened.getDataString());
		assertEquals("专题", GlobalData.title);
		GlobalData.title = null;

		ModelBean none = new ModelBean();
		ViewHelper.goType(activity, none);
		none.setString("type", "5");
		ViewHelper.goType(activity, none);
		// Neither the bean with no type nor the one with type 5 starts anything; the reads above
		// emptied the queue, so null here covers both calls.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
