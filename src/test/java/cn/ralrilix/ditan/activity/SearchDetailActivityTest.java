/*
 * Tests for the search screen against the local server: hot and history words, typed suggestions,
 * price sorting, paging and the clipboard tip. History is kept in shared preferences under
 * historysearchstr, with each word prefixed by a semicolon. open builds a fresh activity with an
 * optional keyword extra and waits for the hot words. rows reads item names straight from the
 * wrapped adapter, chips reads the word views of a word layout, and search runs an action and
 * waits until the first row contains the word.
 */
package cn.ralrilix.ditan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.biz.SharePrefData;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.view.list.XListView;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailActivityTest {
	private SearchDetailActivity activity;
	private EditText edit;
	private XListView results;

	@Before
	public void setUp() {
		Screens.startServer();
	}

	private void open(String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDetailActivity.class);
		if (keyword != null) {
			intent.putExtra(ViewHelper.STRTYPE, keyword);
		}
		activity = Robolectric.buildActivity(SearchDetailActivity.class, intent).setup().get();
		edit = activity.findViewById(R.id.edit);
		results = activity.findViewById(R.id.xlistview);
		final ViewGroup hot = activity.findViewById(R.id.hotsearchlayout);
		Screens.waitFor(() -> hot.getChildCount() > 0);
	}

	/** 结果列表里各商品行的名称 (去掉刷新头, 标题行和底部) */
	private List<String> rows() {
		ListAdapter adapter = ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with no recycled view builds every product row, so rows that are off screen
			// are read too.
			if (adapter.getItemViewType(i) == 2) {
				View row = adapter.getView(i, null, results);
				names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
			}
		}
		return names;
	}

	private List<String> chips(int layout) {
		ViewGroup rowsView = activity.findViewById(layout);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < rowsView.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rowsView.getChildAt(i);
			// Only even-index children are read as words; odd ones are skipped.
			for (int j = 0; j < row.getChildCount(); j += 2) {
				words.add(((TextView) row.getChildAt(j)).getText().toString());
			}
		}
		return words;
	}

	private void search(Runnable action, final String word) {
		action.run();
		// Only the first row is checked; stale rows from the previous word would fail this unless
		// they also contain the word.
		Screens.waitFor(() -> !rows().isEmpty() && rows().get(0).contains(word));
		Screens.idle(50);
	}

	private static boolean all(List<String> names, String word) {
		for (String name : names) {
			if (!name.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** 像用户一样输入, 等联想词出来 */
	private void type(String text) {
		// setText on its own, without key events, must trigger the suggestion request.
		edit.setText(text);
		final View suggestions = activity.findViewById(R.id.s_listview);
		Screens.waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void clip(String text) {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
	}

	@Test
	public void keywordSearchWithHistory() {
		// The leading semicolon in the stored history must not produce an empty word.
		SharePrefData.saveStrToPref(RuntimeEnvironment.getApplication(), "historysearchstr", ";没有的商品;零食");
		open(null);
		assertEquals("连衣裙", chips(R.id.hotsearchlayout).get(0));
		assertEquals(List.of("没有的商品", "零食"), chips(R.id.historysearchlayout));
		type("面膜");
		search(() -> edit.onEditorAction(EditorInfo.IME_ACTION_SEND), "面膜");
		assertEquals(List.of("补水保湿面膜女玻尿酸20片装"), rows());
		// The new word is appended to the end of the stored string.
		assertEquals(";没有的商品;零食;面膜", SharePrefData.getStrFromPref(activity, "historysearchstr"));
		// 热词: 新词只显示自己的结果
		final ViewGroup hot = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hotsearchlayout)).getChildAt(0);
		search(() -> hot.getChildAt(0).performClick(), "连衣裙");
		assertEquals(2, rows().size());
		assertTrue(all(rows(), "连衣裙"));
		// Child 2 is the first product row, after the refresh header and the title row.
		assertEquals("天猫价 ￥129", ((TextView) results.getChildAt(2).findViewById(R.id.price)).getText().toString());
		assertEquals("8632人已付款", ((TextView) results.getChildAt(2).findViewById(R.id.salesnum)).getText().toString());
		results.getChildAt(2).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// 历史词: 没有结果的新词不留旧词的结果
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.historysearchlayout)).getChildAt(0)).getChildAt(0).performClick();
		// That history word has no results, so the rows of the previous word must be cleared.
		Screens.waitFor(() -> rows().isEmpty());
		// 返回先回到历史, 再返回才关闭
		back();
		assertEquals(View.GONE, activity.findViewById(R.id.searchlistlayout).getVisibility());
		// History shows words oldest first by last use: 没有的商品 was searched again last, so it moves
		// from first place to last without a duplicate.
		assertEquals(List.of("零食", "面膜", "连衣裙", "没有的商品"), chips(R.id.historysearchlayout));
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void suggestionSearchesAndEmptyBoxReturnsToHistory() {
		open(null);
		type("面");
		ListView suggestions = activity.findViewById(R.id.s_listview);
		// Lets the suggestion rows lay out before the first one is read.
		Screens.idle(50);
		final String first = ((TextView) suggestions.getChildAt(0).findViewById(R.id.info)).getText().toString();
		assertTrue(first.contains("面"));
		search(() -> suggestions.getChildAt(0).performClick(), first);
		assertEquals(List.of(first), rows());
		assertEquals(first, edit.getText().toString());
		assertEquals(View.GONE, suggestions.getVisibility());
		// Emptying the box returns to the history view, which now holds the suggestion word.
		edit.setText("");
		assertEquals(View.GONE, activity.findViewById(R.id.searchlistlayout).getVisibility());
		assertEquals(List.of(first), chips(R.id.historysearchlayout));
	}

	@Test
	public void priceTabTogglesOrderFromFirstPage() {
		// A keyword passed in the intent fills the box and starts a search at once; the first page
		// has 10 rows.
		open("女");
		Screens.waitFor(() -> rows().size() == 10);
		assertEquals("女", edit.getText().toString());
		TextView price = activity.findViewById(R.id.type04);
		View up = activity.findViewById(R.id.upicon);
		View down = activity.findViewById(R.id.downicon);
		// The first price tap sorts again from page one, still with 10 rows, highlights the price
		// tab and changes its up icon.
		search(() -> price.performClick(), "吊带背心");
		assertEquals(10, rows().size());
		assertEquals(0xFFFF6666, price.getCurrentTextColor());
		assertEquals(0xFF666666, ((TextView) activity.findViewById(R.id.type01)).getCurrentTextColor());
		assertEquals(R.drawable.upsicon38, shadowOf(up.getBackground()).getCreatedFromResId());
		// A second tap reverses the order and restores the up icon.
		search(() -> price.performClick(), "西装外套");
		assertEquals(R.drawable.upicon38, shadowOf(up.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.downicon38, shadowOf(down.getBackground()).getCreatedFromResId());
	}

	@Test
	public void loadMoreUntilShortPage() {
		open("女");
		Screens.waitFor(() -> rows().size() == 10);
		// Selecting the last position asks for the next page: 10 + 7 = 17 rows.
		results.setSelection(results.getCount() - 1);
		Screens.waitFor(() -> rows().size() == 17);
		assertTrue(all(rows(), "女"));
		// The 7-row page is shorter than 10, so another request adds nothing and the footer shows
		// its no-more tip.
		results.setSelection(results.getCount() - 1);
		Screens.idle(500);
		assertEquals(17, rows().size());
		View footer = results.getChildAt(results.getChildCount() - 1);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.tx_notip).getVisibility());
		// 翻过页后的新词从第一页搜起
		type("面膜");
		// A new word after paging must start again from page one, which gives a single row.
		search(() -> activity.findViewById(R.id.search_btn).performClick(), "面膜");
		assertEquals(List.of("补水保湿面膜女玻尿酸20片装"), rows());
	}

	@Test
	public void historySearchAndClearButtons() {
		SharePrefData.saveStrToPref(RuntimeEnvironment.getApplication(), "historysearchstr", ";面膜");
		open(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.history).getVisibility());
		// Clearing sets the stored history to an empty string and hides the history section.
		activity.findViewById(R.id.delet_btn).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.history).getVisibility());
		assertEquals("", SharePrefData.getStrFromPref(activity, "historysearchstr"));
		type("零食");
		search(() -> activity.findViewById(R.id.search_btn).performClick(), "零食");
		assertTrue(all(rows(), "零食"));
		// The clear button empties the box and the rows and hides the result layout.
		activity.findViewById(R.id.search_delet).performClick();
		assertEquals("", edit.getText().toString());
		assertTrue(rows().isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.searchlistlayout).getVisibility());
	}

	@Test
	public void clipboardTipSearchesOnce() {
		clip("法式复古碎花连衣裙女夏");
		open(null);
		TextView tip = activity.findViewById(R.id.tiptext);
		assertEquals("猜你想搜: 法式复古碎花连衣裙女夏", tip.getText().toString());
		search(() -> activity.findViewById(R.id.tiplayout).performClick(), "法式复古碎花连衣裙");
		assertEquals(View.GONE, activity.findViewById(R.id.tiplayout).getVisibility());
		// Reopening with the same clipboard shows no tip, so a clip is offered only once.
		open(null);
		assertEquals(View.GONE, activity.findViewById(R.id.tiplayout).getVisibility());
	}

	@Test
	public void clipboardTipRules() {
		Context context = RuntimeEnvironment.getApplication();
		// Each of these yields an empty string: 11 digits, 12 Latin letters, a word ending in a1,
		// and 3 + 98 = 101 characters.
		for (String text : new String[] {"12345678901", "abcdefghijKL", "连衣裙a1", "连衣裙" + "a".repeat(98)}) {
			clip(text);
			assertEquals(text, "", ViewHelper.checkClipboardStr(context));
		}
		// 3 + 97 = 100 characters is still accepted and returned whole.
		clip("连衣裙" + "a".repeat(97));
		assertEquals(100, ViewHelper.checkClipboardStr(context).length());
		clip("连衣裙夏季新款2024");
		open(null);
		// Closing the tip also stops checkClipboardStr from offering the same clip.
		activity.findViewById(R.id.tipclose).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.tiplayout).getVisibility());
		assertEquals("", ViewHelper.checkClipboardStr(context));
	}
}
