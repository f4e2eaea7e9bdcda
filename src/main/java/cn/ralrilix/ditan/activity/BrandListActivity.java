/*
 * Shows a tabbed, paged list of coupon products: a horizontal strip of category titles sits above
 * a ViewPager, and each page holds its own pull-to-refresh XListView. The first response to the
 * "zhe" request builds the titles and, for each tab, one list, adapter and page counter. Every
 * response then fills the list of the tab that asked for it, keyed by tab index in dataMap,
 * morepageMap and noMoreMap. Picking a tab redraws the title strip, scrolls it toward the chosen
 * title and fetches that tab's data if its list is still empty. The base class draws rows through
 * getFunCount, getFunItemViewType and drawItemView, whose adapter positions are one higher than
 * tab indices.
 */
package cn.ralrilix.ditan.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseListActivity;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.List;

public class BrandListActivity extends BaseListActivity {
	private BrandListActivity activity = this;
	/**
	 * Rows per tab, keyed by tab index; each entry is created empty in initTitleData and grows by
	 * one page per response.
	 */
	private SparseArray<List<ModelBean>> dataMap;
	/**
	 * Index of the tab that doCompelt, loadEnd and the title drawing act on, so getData's callback
	 * points it at the requesting tab while doCompelt runs.
	 */
	private int viewPosition = 0;
	private ModelBean data;
	private List<ModelAdapter> adapterList;
	private List<ModelBean> nameList;
	private List<XListView> xlistList;
	/**
	 * Right edge in pixels of each title in the strip, in title order, filled by
	 * drawTitelItemView.
	 */
	private List<Integer> moveLengthList;
	private HorizontalScrollView quanhome_scrolllayout;
	private LinearLayout quanhometitle_layout;
	private ViewPager homeviewpage;
	/**
	 * Page number for the shown tab's next request; stored in morepageMap on each request and read
	 * back when the tab is picked again.
	 */
	private int page = 1;
	private int nameSize, titleItemWordW, titleItemDefW,ivH,titileH,pointW;
	private SparseIntArray morepageMap;
	private SparseBooleanArray noMoreMap;
	private String cateType;
	private boolean isInitTop = false;
	private ViewHolder mHolder;
	private final int ITEM_SMALL = 0, ITEM_BOM = 1, ITEM_TOP = 2;

	@Override
	protected void init() {
		// Each title is sized at titleItemWordW per character plus titleItemDefW of padding, so a
		// 4-character title is 4*20+20 = 100dp wide.
		titleItemWordW = ViewHelper.dipToPixels(activity, 20);
		titleItemDefW = ViewHelper.dipToPixels(activity, 20);
		ivH = ViewHelper.dipToPixels(activity, 2);
		titileH=ViewHelper.dipToPixels(activity, 43);
		pointW=ViewHelper.dipToPixels(activity, 5);
		morepageMap = new SparseIntArray();
		noMoreMap = new SparseBooleanArray();
		dataMap = new SparseArray<List<ModelBean>>();
		adapterList = new ArrayList<ModelAdapter>();
		nameList = new ArrayList<ModelBean>();
		xlistList = new ArrayList<XListView>();
		moveLengthList = new ArrayList<Integer>();
		quanhometitle_layout = findView(R.id.quanhometitle_layout);
		quanhome_scrolllayout = findView(R.id.quanhome_scrolllayout);
		homeviewpage = findView(R.id.homeviewpage);
	}
	@Override
	protected void doGetData(int position) {
		getData(activity);
	}
	private void getData(Context context) {
		// Records the page being requested under the current tab, so basePageSelected can restore
		// it when the user returns to this tab.
		if (morepageMap != null)
			morepageMap.put(viewPosition, page);
		InputData input = new InputData();
		input.set("p", page);
		input.set("type", cateType);
		// Captured now because viewPosition may change before the answer comes back.
		final int position = viewPosition;
		DM.process("zhe", input, new ITaskListener() {
			@Override
			public void taskFinished(ResultData result) {
				// The answer fills the tab that asked for it, even if another tab is shown by now.
				int shown = viewPosition;
				viewPosition = position;
				doCompelt(result);
				viewPosition = shown;
				// Restores the footer flag of the tab on screen, since doCompelt set noMoreData
				// for the requesting tab.
				noMoreData = noMoreMap.get(shown);
			}
		}, context);
	}

	@Override
	public void doCompelt(ResultData result) {
		// Cleared before the null check, so even a null result lets the next load-more start.
		isLoadNextData=false;
		if (result == null)
			return;
		// The titles and every per-tab list are built from the first response only; later
		// responses just fill the list of the tab that asked for them.
		data = result.getModel("r");
		initTitleData();
		// A non-empty list turns load-more back on and appends to the requesting tab; a refresh
		// first empties that tab so page 1 replaces its rows.
		if (data.getList("list") != null&& data.getList("list").size() != 0) {
			xlistList.get(viewPosition).setPullLoadEnable(true);
			noMoreData = false;
			if (loadType == REFRESH)
				dataMap.get(viewPosition).clear();
			// For example, 8 rows marks the tab as finished, while 9 or more keeps load-more
			// enabled.
			List<ModelBean> tuanlist = data.getList("list");
			dataMap.get(viewPosition).addAll(tuanlist);
			// a short page means there is nothing more to load
			if (tuanlist.size() < 9) {
				noMoreData = true;
				noMoreMap.put(viewPosition, noMoreData);
				xlistList.get(viewPosition).setPullLoadEnable(false);
			}
		} else {
			noMoreData = true;
			noMoreMap.put(viewPosition, noMoreData);
			xlistList.get(viewPosition).setPullLoadEnable(false);
		}
		loadEnd();
	}

	/**
	 * Stores the requesting tab's flag, stops its spinners and redraws its list, for both the rows
	 * path and the empty path of doCompelt.
	 */
	private void loadEnd() {
		noMoreMap.put(viewPosition, noMoreData);
		xlistList.get(viewPosition).stopRefresh();
		xlistList.get(viewPosition).stopLoadMore();
		adapterList.get(viewPosition).notifyDataSetChanged();
	}
	/**
	 * Runs once: builds one page view, adapter and XListView per entry of "titlelist", in title
	 * order, so that list indexes match tab indexes; each adapter gets position+1 because
	 * getFunCount and drawItemDataView subtract one.
	 */
	private void initTitleData() {
		if (isInitTop) return;isInitTop = true;
		nameList = data.getList("titlelist");
		nameSize = nameList.size();
		notifyTitleView();
		for (int pageposition = 0; pageposition < nameList.size(); pageposition++) {
			dataMap.put(pageposition, new ArrayList<ModelBean>());
			View pageView = inflater.inflate(R.layout.lay1_xlist, null);
			ModelAdapter adapter = new ModelAdapter(pageposition + 1);
			adapterList.add(adapter);
			XListView xlistview = (XListView) pageView
					.findViewById(R.id.xlistview);
			xlistview.setPullLoadEnable(true);
			xlistview.setPullRefreshEnable(true);
			xlistview.setXListViewListener(this);
			xlistview.setAdapter(adapter);
			pageListView.add(pageView);
			xlistList.add(xlistview);
			// Every tab starts at page 1 with more data allowed.
			morepageMap.put(pageposition, 1);
			noMoreMap.put(pageposition, false);
		};
		homeviewpage.setAdapter(new BasePagerAdapter());
		homeviewpage.setOnPageChangeListener(new BaseOnPageChangeListener());
		homeviewpage.setCurrentItem(0);
	}

	/**
	 * The text cell is titleItemWordW per character plus titleItemDefW wide, and the underline is
	 * titleItemDefW/2 narrower than the text alone; only the viewPosition title gets a visible red
	 * underline and larger red text.
	 */
	private View drawTitelItemView(final int position, ModelBean titleBean) {
		View view = inflater.inflate(R.layout.bom_red_item, null);
		View titlehight = view.findViewById(R.id.bompic);
		TextView tx_title = (TextView) view.findViewById(R.id.name);
		String title = titleBean.getString("name");
		// cumulative right edge of each title, used to scroll the title strip
		if (moveLengthList.size() != nameList.size()) {
			// Edges are added only while the list is shorter than the title list, so the first
			// full drawing, made in position order, records them and later redraws reuse them;
			// with 20px units, titles of 2 and 3 characters give edges 60 and 60+80 = 140.
			int here = position == 0 ? 0 : moveLengthList.get(position -1);
			int lastEnd = titleItemWordW * title.length() + titleItemDefW;
			moveLengthList.add(here + lastEnd);
		}
		tx_title.setText(title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(titleItemWordW * title.length() - titleItemDefW/2, ivH);
		tx_title.setLayoutParams(new LinearLayout.LayoutParams(titleItemWordW * title.length() + titleItemDefW, titileH));
		titlehight.setLayoutParams(lp);
		titlehight.setBackgroundColor(0xFFFF6666);
		if (viewPosition == position) {
			titlehight.setVisibility(View.VISIBLE);
			tx_title.setTextColor(0xFFFF6666);
			tx_title.setTextSize(16);
		} else {
			titlehight.setVisibility(View.INVISIBLE);
			tx_title.setTextColor(0xFF7F7F7E);
			tx_title.setTextSize(14);
		}
		// Tapping a title moves the pager to that tab with animation.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				homeviewpage.setCurrentItem(position, true);
			}
		});
		return view;
	}
	/**
	 * Rebuilds the whole strip so only the title at the current viewPosition is highlighted.
	 */
	private void notifyTitleView() {
		quanhometitle_layout.removeAllViews();
		for (int position = 0; position < nameSize; position++) {
			quanhometitle_layout.addView(drawTitelItemView(position,
					nameList.get(position)));
		}
	}
	/**
	 * The old tab's refresh/load-more spinners are stopped before viewPosition moves, because
	 * loadEnd only stops those of the tab whose answer it handles.
	 */
	@Override
	protected void basePageSelected(int position) {
		noMoreData = noMoreMap.get(position);
		regainLastListView(xlistList.get(viewPosition));
		viewPosition = position;
		notifyTitleView();
		scroToTop(position);
		// The selected title's id is sent as "type" in this tab's requests.
		cateType = nameList.get(position).getString("id");
		page = morepageMap.get(viewPosition);
		// Only a tab with no rows yet is fetched here; a filled tab keeps its rows until it is
		// refreshed or scrolled further.
		if (dataMap.get(position)==null||dataMap.get(position).size() == 0) {
			noMoreData = noMoreMap.get(position);
			getData(null);
		}
	}
	private void regainLastListView(XListView xListView) {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	/**
	 * Posted so it runs after the strip has been laid out. The target is the title's left edge
	 * minus half the space left beside its text: edge 600, a 4-character title (80px text), 20px
	 * padding and winW 400 give 600-80-20-(400-80)/2 = 340.
	 */
	private void scroToTop(final int position) {
		quanhome_scrolllayout.post(new Runnable() {
			@Override
			public void run() {
				int titlelenght = nameList.get(position).getString("name").length();
				quanhome_scrolllayout.smoothScrollTo(moveLengthList.get(position)- titleItemWordW * titlelenght- titleItemDefW - (winW - titlelenght * titleItemWordW)/ 2, 0);
			}
		});
	}
	@Override
	protected int getFunCount(int position) {
		if (dataMap.get(position - 1) == null || dataMap.get(position - 1).size() == 0)
			return 0;
		listCount = dataMap.get(position - 1).size() + 1;
		return listCount;
	}
	@Override
	protected int getFunItemViewType(int position, int row) {
		// The last row (row == listCount - 1) is the loading/no-more footer. listCount is shared
		// and holds the value from the most recent getFunCount call.
		if (listCount - 1 == row)
			return ITEM_BOM;
		else
			return ITEM_SMALL;
	}
	@Override
	protected int getFunViewTypeCount() {
		return 2;
	}
	@Override
	public void onRefresh() {
		// Starts the shown tab again from page 1; doCompelt empties its list because loadType is
		// REFRESH.
		loadType = REFRESH;
		page = 1;
		getData(null);
	}
	@Override
	public void onLoadMore() {
		// A finished tab ignores load-more, and isLoadNextData stops a second load-more until
		// doCompelt clears it.
		if (noMoreData)
			return;
		if (!isLoadNextData) {
			isLoadNextData = true;
			loadType = LOADMORE;
			page += 1;
			getData(null);
		}
	}
	@Override
	protected int showView() {
		return R.layout.brandlist;
	}
	private void initTopView(View v, ViewHolder hodler) {
	} 
	/**
	 * Fills a product row from the tab's bean at row; the top spacer is hidden only on the first
	 * row of the first tab.
	 */
	private View drawItemDataView(int position, ViewHolder mHolder,
			View convertView, int row) {
		final ModelBean mBean = dataMap.get(position - 1).get(row);
		if (position == 1 && row == 0)
			mHolder.space.setVisibility(View.GONE);
		else
			mHolder.space.setVisibility(View.VISIBLE);
		// plamtype "1" picks the first price label, and any other value picks the second.
		if (mBean.getString("plamtype").equals("1")) {
			mHolder.price.setText("淘宝价 ￥" + mBean.getString("fakeprice"));
		} else {
			mHolder.price.setText("天猫价 ￥" + mBean.getString("fakeprice"));
		}
		mHolder.name.setText(mBean.getString("name"));
		mHolder.salesnum.setText(mBean.getString("salesnum") + "人已付款");
		mHolder.quanprice.setText("券后价￥" + mBean.getString("qprice"));
		Spannable span = new SpannableString(mHolder.quanprice.getText());
		// Bold and 1.5x size cover the price digits, which start at index 4, right after the
		// four-character prefix; a qprice of "9.90" spans 4 to 8.
		span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 4, mBean.getString("qprice").length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new RelativeSizeSpan(1.5f), 4, mBean.getString("qprice").length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHolder.quanprice.setText(span);
		mHolder.gotip.setText(mBean.getString("quanreduce"));
		mHolder.itempic.setImageUrl(mBean.getString("pic"));
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewHelper.quanOnClick(activity, mBean);
			}
		});
		return convertView;
	}
	@Override
	protected View drawItemView(int position, int row, View convertView,ViewGroup parent) {
		// The view type picks the layout for a new view; a recycled convertView reuses the
		// ViewHolder stored in its tag.
		int childType = getFunItemViewType(position, row);
		if (convertView == null) {
			mHolder = new ViewHolder();
			switch (childType) {
			case ITEM_SMALL:
				convertView = inflater.inflate(R.layout.home_item, parent, false);
				mHolder.name = (TextView) convertView.findViewById(R.id.name);
				mHolder.price = (TextView) convertView.findViewById(R.id.price);
				mHolder.salesnum = (TextView) convertView.findViewById(R.id.salesnum);
				mHolder.quanprice = (TextView) convertView.findViewById(R.id.quanprice);
				mHolder.gotip = (TextView) convertView.findViewById(R.id.gotip);
				mHolder.space = convertView.findViewById(R.id.space);
				mHolder.itempic = (SmartImageView) convertView.findViewById(R.id.itempic);
				break;
			case ITEM_TOP:
				convertView = inflater.inflate(R.layout.home_topitem, parent,false);
				initTopView(convertView, mHolder);
				break;
			case ITEM_BOM:
				convertView = inflater.inflate(R.layout.list_bom_load, parent,false);
				mHolder.loading = (ImageView) convertView.findViewById(R.id.loading);
				mHolder.tx_notip = (TextView) convertView.findViewById(R.id.tx_notip);
				break;
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		switch (childType) {
		case ITEM_SMALL:
			convertView = drawItemDataView(position, mHolder, convertView, row);
			break;
		case ITEM_TOP:
			break;
		case ITEM_BOM:
			// The footer shows the no-more text or the spinning loader, following the shared
			// noMoreData flag.
			if (mHolder.tx_notip != null) {
				if (noMoreData) {
					mHolder.tx_notip.setVisibility(View.VISIBLE);
					mHolder.loading.setVisibility(View.GONE);
					mHolder.loading.clearAnimation();
				} else {
					mHolder.tx_notip.setVisibility(View.GONE);
					mHolder.loading.setVisibility(View.VISIBLE);
					loadAnim(mHolder.loading);
				}
			}
			break;
		}
		return convertView;
	}
	/**
	 * Cached child views of one row: a product row fills the product fields and a footer row fills
	 * loading and tx_notip.
	 */
	class ViewHolder {
		View icon;
		private TextView name;
		private TextView price;
		private TextView salesnum;
		private TextView quanprice;
		private TextView gotip;
		private SmartImageView itempic;
		private TextView timeinfo;
		private TextView quantip;
		View space;
		private SmartImageView banner_pic;
		private TextView name01,name02,name03,name04,info01,info02,info03,info04;
		private RelativeLayout mid01,mid02,mid03,mid04,pagecontent;
		private SmartImageView pic01,pic02,pic03,pic04;
		private ViewPager ht_galleryview;
		private TextView tx_notip;
		ImageView loading;
		LinearLayout pageitemlayout,top;
	}
}
