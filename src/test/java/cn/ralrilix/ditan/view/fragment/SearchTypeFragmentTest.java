/*
 * Runs the home activity under Robolectric through its category screen. The bottom button opens
 * the screen, and the test checks that the left category column and the right list stay in step
 * both ways. It also checks that the list entry, the search button and the top bar each start the
 * search page with the expected string extra. Two text colours are compared: 0xffff6666 on the
 * chosen category and 0xff797979 on the others.
 */
package cn.ralrilix.ditan.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.activity.QuanHomeActivity;
import cn.ralrilix.ditan.activity.SearchDetailActivity;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.view.list.XListView;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class SearchTypeFragmentTest {

	@Test
	public void categoryJumpAndEntrySearch() {
		Screens.startServer();
		QuanHomeActivity home = Robolectric.buildActivity(QuanHomeActivity.class).setup().get();
		home.findViewById(R.id.bom_x_btn).performClick();
		final LinearLayout left = home.findViewById(R.id.left_layout);
		// The rows are not there right after setup, so the test waits until the left column holds
		// 8 of them before reading any.
		Screens.waitFor(() -> left.getChildCount() == 8);
		Screens.idle(50);
		TextView first = left.getChildAt(0).findViewById(R.id.name);
		TextView food = left.getChildAt(3).findViewById(R.id.name);
		assertEquals("女装", first.getText().toString());
		// Before any click, the first category is the one in the chosen colour.
		assertEquals(0xffff6666, first.getCurrentTextColor());
		// 点左边的分类: 高亮, 右边跳到该分类的标题行
		food.performClick();
		Screens.idle(50);
		assertEquals(0xffff6666, food.getCurrentTextColor());
		assertEquals(0xff797979, first.getCurrentTextColor());
		XListView list = home.findViewById(R.id.searchxlistview);
		// Clicking left row 3 must bring that category's title row to the top of the list, as
		// child 0.
		assertEquals("食品", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// 入口: 打开搜索页搜它的名字
		list.getChildAt(1).findViewById(R.id.tab2).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("面包", next.getStringExtra(ViewHelper.STRTYPE));
		// 滚动右边的列表, 高亮跟着走
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		list.setSelection(12);
		Screens.idle(50);
		// Selection 12 falls in the category of left row 4, so row 4 takes the chosen colour and
		// 食品 goes back to the other.
		assertEquals(0xffff6666, ((TextView) left.getChildAt(4).findViewById(R.id.name)).getCurrentTextColor());
		assertEquals(0xff797979, food.getCurrentTextColor());
		// 搜索框
		((EditText) home.findViewById(R.id.tbsearchsm_edit1)).setText("零食");
		home.findViewById(R.id.sm_searchbtn).performClick();
		assertEquals("零食", shadowOf(home).getNextStartedActivity().getStringExtra(ViewHelper.STRTYPE));
		home.findViewById(R.id.searchth_toplayout).performClick();
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchDetailActivity.class.getName(), next.getComponent().getClassName());
		// The top bar opens the search page with no STRTYPE extra, unlike the entry and the search
		// button.
		assertNull(next.getStringExtra(ViewHelper.STRTYPE));
	}
}
