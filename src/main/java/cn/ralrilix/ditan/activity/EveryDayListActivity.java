/*
 * Shows products in several tabs, each a separately paged pull-to-refresh list loaded from "day",
 * with the tab's "id" sent as "type". The first successful response supplies "titlelist". From it,
 * initTitleData builds a scrolling row of tab titles and, inside a ViewPager, one XListView,
 * adapter and item list per tab. Per-tab state lives in maps keyed by tab index: dataMap holds
 * items, pageMap the page and noMoreMap whether more pages exist. viewPosition, page and
 * noMoreData mirror the tab on screen. Selecting a tab restores its state, centers its title and
 * loads it if it is still empty.
 */
package cn.ralrilix.ditan.activity;

import android.content.Context;
import android.graphics.Typeface;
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
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.BaseListActivity;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unused" })
public class EveryDayListActivity extends BaseListActivity {

	private EveryDayListActivity selfActivity = this;

	private HorizontalScrollView quanhome_scrolllayout;
	private LinearLayout quanhometitle_layout;

	private ModelBean data;
	private ViewPager homeviewpage;
	// Right edge in pixels of each title along the title row, added up from left to right; it is
	// filled while the titles are first drawn and read by scroToTop.
	private List<Integer> moveLengthList;
	// Index of the tab on screen; doCompelt and loadEnd read it to pick which tab's list, adapter
	// and map entries to update.
	private int viewPosition = 0;// 坐标
	private int page = 1;

	private String cateType;
	private int titleItemWordW;
	private int titleItemDefW;
	private int ivH;
	private int titileH;
	// Set once the titles and pages are built, so later responses do not rebuild them.
	private boolean isInitTop = false;
	private int nameSize;
	private List<ModelBean> nameList;
	private List<BaseActivity.ModelAdapter> adapterList;
	private List<XListView> xlistList;
	private ViewHolder mHolder;
	// Per-tab state keyed by zero-based tab index; initTitleData puts an entry for every tab into
	// all three.
	private SparseArray<List<ModelBean>> dataMap;
	private SparseIntArray pageMap;
	private SparseBooleanArray noMoreMap;
	private final int ITEM_SMALL = 0;
	private final int ITEM_BOM = 1;
	private final int ITEM_TOP = 2;

	private int pointW;

	@Override
	protected void init() {
		titleItemWordW = ViewHelper.dipToPixels(selfActivity, 20);
		titleItemDefW = ViewHelper.dipToPixels(selfActivity, 20);
		ivH = ViewHelper.dipToPixels(selfActivity, 2);
		titileH = ViewHelper.dipToPixels(selfActivity, 43);
		pointW = ViewHelper.dipToPixels(selfActivity, 5);
		pageMap = new SparseIntArray();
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
	protected void doGetData(int loadType) {
		getData(selfActivity);
	}

	private void getData(Context _context) {
		// Saves the page about to be requested as the tab's current page, so basePageSelected can
		// resume from it.
		if (pageMap != null)
			pageMap.put(viewPosition, page);
		// 提交参数
		InputData in = new InputData();
		in.set("p", page);
		in.set("type", cateType);
		// Captures the tab now, because viewPosition may change before the response arrives.
		final int position = viewPosition;
		DM.process("day", in, new ITaskListener() {
			@Override
			public void taskFinished(ResultData result) {
				// The answer fills the tab that asked for it, even if another tab is shown by now.
				int shown = viewPosition;
				viewPosition = position;
				doCompelt(result);
				viewPosition = shown;
				// Restores the shown tab's end-of-data flag, which doCompelt may have just set for
				// another tab.
				noMoreData = noMoreMap.get(shown);
			}
		}, _context);
	}

	@Override
	public void doCompelt(ResultData data) {
		this.isLoadNextData = false;
		// Returns before loadEnd, so on failure the list, adapter and page are not touched.
		if (data == null)
			return;

		// The tabs are built from the first response only; later responses just fill the list of
		// the tab that asked for them.
		this.data = data.getModel("r");
		initTitleData();
		if (this.data.getList("list") != null) {
			if (this.data.getList("list").size() == 0) {
				noMoreData = true;
				noMoreMap.put(viewPosition, noMoreData);
				xlistList.get(viewPosition).setPullLoadEnable(false);
			} else {
				xlistList.get(viewPosition).setPullLoadEnable(true);
				noMoreData = false;
				// Only a pull-to-refresh replaces the tab's rows; a tab's first page lands in its
				// still-empty list.
				if (loadType == REFRESH)
					dataMap.get(viewPosition).clear();
				List<ModelBean> temList = this.data.getList("list");
				dataMap.get(viewPosition).addAll(temList);
				// Fewer than 9 items marks the tab's last page and is remembered per tab in
				// noMoreMap.
				if (temList.size() < 9) {
					noMoreData = true;
					noMoreMap.put(viewPosition, noMoreData);
					xlistList.get(viewPosition).setPullLoadEnable(false);
				}
			}
		} else {
			noMoreData = true;
			noMoreMap.put(viewPosition, noMoreData);
			xlistList.get(viewPosition).setPullLoadEnable(false);
		}
		loadEnd();
	}

	private void loadEnd() {
		// Stores the flag again, so the tab keeps the value even when the branch above left it
		// false.
		noMoreMap.put(viewPosition, noMoreData);
		xlistList.get(viewPosition).stopRefresh();
		xlistList.get(viewPosition).stopLoadMore();
		adapterList.get(viewPosition).notifyDataSetChanged();
	}

	private void initTitleData() {
		if (isInitTop)
			return;
		isInitTop = true;
		this.nameList = data.getList("titlelist");
		nameSize = nameList.size();
		notifyTitleView();
		for (int i = 0; i < nameList.size(); i++) {
			dataMap.put(i, new ArrayList<ModelBean>());
			View pageView = inflater.inflate(R.layout.lay1_xlist, null);
			// Adapters are numbered from 1, so getFunCount and drawItemDataView subtract 1 to
			// reach the tab's entry in dataMap.
			BaseActivity.ModelAdapter adapter = new ModelAdapter(i + 1);
			adapterList.add(adapter);
			XListView mListView = (XListView) pageView
					.findViewById(R.id.xlistview);
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
			mListView.setXListViewListener(this);
			mListView.setAdapter(adapter);
			// pageListView receives each page view before the pager adapter is set below.
			pageListView.add(pageView);
			xlistList.add(mListView);
			pageMap.put(i, 1);
			noMoreMap.put(i, false);
		}
		homeviewpage.setAdapter(new BaseActivity.BasePagerAdapter());
		homeviewpage.setOnPageChangeListener(new BaseActivity.BaseOnPageChangeListener());
		homeviewpage.setCurrentItem(0);
	}

	private View drawTitelItemView(final int position, ModelBean bean) {
		View mBomView = inflater.inflate(R.layout.bom_red_item, null);
		View bomPic = mBomView.findViewById(R.id.bompic);
		TextView mName = (TextView) mBomView.findViewById(R.id.name);
		String name = bean.getString("name");
		int leftlength = 0;
		// Widths are added only while the list is shorter than the titles, so later redraws leave
		// the stored edges alone.
		if (moveLengthList.size() != nameList.size()) {
			if (position == 0) {
				leftlength = 0;
			} else {
				leftlength = moveLengthList.get(position - 1);
			}
			// Each entry adds the title's width (characters times titleItemWordW, plus
			// titleItemDefW) to the previous entry; with both at 20 px, titles of 2 and 4
			// characters give 60 and 160.
			moveLengthList.add(leftlength + titleItemWordW * name.length()
					+ titleItemDefW);
		}
		mName.setText(name);
		// The underline is half of titleItemDefW narrower than the text and ivH high; the title
		// box is titleItemDefW wider than the text and titileH high.
		bomPic.setLayoutParams(new LinearLayout.LayoutParams(titleItemWordW
				* name.length() - titleItemDefW / 2, ivH));
		mName.setLayoutParams(new LinearLayout.LayoutParams(titleItemWordW
				* name.length() + titleItemDefW, titileH));
		bomPic.setBackgroundColor(0xffff6666);

		// The shown tab gets a visible red underline and larger red text; the others keep the
		// underline's space but hide it.
		if (viewPosition == position) {
			bomPic.setVisibility(View.VISIBLE);
			mName.setTextColor(0xffff6666);
			mName.setTextSize(16);
		} else {
			bomPic.setVisibility(View.INVISIBLE);
			mName.setTextColor(0xff7f7f7e);
			mName.setTextSize(14);
		}
		mBomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeviewpage.setCurrentItem(position, true);
			}
		});
		return mBomView;
	}

	private void notifyTitleView() {
		// Rebuilds every title so the highlight follows viewPosition.
		quanhometitle_layout.removeAllViews();
		for (int i = 0; i < nameSize; i++) {
			View mBomView = drawTitelItemView(i, nameList.get(i));
			quanhometitle_layout.addView(mBomView);
		}
	}

	@Override
	protected void basePageSelected(int position) {
		this.noMoreData = noMoreMap.get(position);
		// This must run before viewPosition changes, so the list being left stops its spinners
		// rather than the new one.
		regainLastListView(xlistList.get(viewPosition));
		viewPosition = position;
		notifyTitleView();
		scroToTop(position);
		cateType = nameList.get(position).getString("id");
		// Resumes the page last stored for this tab by getData or initTitleData.
		page = pageMap.get(viewPosition);
		// Only an empty tab is loaded on selection; a tab that already has items keeps them until
		// it is refreshed.
		if (dataMap.get(position) == null || dataMap.get(position).size() == 0) {
			noMoreData = noMoreMap.get(position);
			getData(null);
		}
	}

	private void regainLastListView(XListView list) {
		list.stopRefresh();
		list.stopLoadMore();
	}

	private void scroToTop(final int position) {
		// Posted so the scroll runs after the rebuilt title row has been laid out.
		quanhome_scrolllayout.post(new Runnable() {
			@Override
			public void run() {
				String name = nameList.get(position).getString("name");
				// Subtracting the title's width from its right edge gives its left edge, and half
				// the space beside the text is then taken off to center it. For example, with winW
				// at 360 px, the 4-character second title above ends at 160 and starts at 60; (360
				// - 80) / 2 = 140 gives x = -80.
				quanhome_scrolllayout.smoothScrollTo(moveLengthList
						.get(position)
						- titleItemWordW
						* name.length()
						- titleItemDefW
						- (winW - name.length() * titleItemWordW) / 2, 0);
			}
		});
	}

	@Override
	protected int getFunCount(int position) {
		// position is the adapter's one-based tab number; a missing or empty tab yields no rows,
		// not even the footer.
		if (dataMap.get(position - 1) == null
				|| dataMap.get(position - 1).size() == 0)
			return 0;
		// listCount is one field for all tabs, and getFunItemViewType compares against the value
		// left by the latest getFunCount call.
		listCount = dataMap.get(position - 1).size() + 1;
		return listCount;
	}

	@Override
	protected int getFunItemViewType(int position, int row) {
		if (listCount - 1 == row) {
			return ITEM_BOM;
		}
		return ITEM_SMALL;
	}

	private View drawItemDataView(int position, final ViewHolder mHolder,
			final View v, final int row) {
		final ModelBean bean = dataMap.get(position - 1).get(row);
		// Only the first row of the first tab hides its top spacer.
		if (position == 1 && row == 0) {
			mHolder.space.setVisibility(View.GONE);
		} else {
			mHolder.space.setVisibility(View.VISIBLE);
		}
		// Here "1" picks the Taobao label, and any other value picks the Tmall label.
		if (bean.getString("plamtype").equals("1")) {
			mHolder.price.setText("淘宝价 ￥" + bean.getString("fakeprice"));
		} else {
			mHolder.price.setText("天猫价 ￥" + bean.getString("fakeprice"));
		}
		mHolder.name.setText(bean.getString("name"));
		mHolder.salesnum.setText(bean.getString("salesnum") + "人已付款");
		mHolder.quanprice.setText("券后价￥" + bean.getString("qprice"));
		Spannable obj = new SpannableString(mHolder.quanprice.getText());
		// Index 4 is just past the four-character prefix "券后价￥", so the bold, 1.5x span covers
		// only the price text.
		obj.setSpan(new StyleSpan(Typeface.BOLD),
				4,
				4
						+ bean.getString("qprice")
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		obj.setSpan(new RelativeSizeSpan(1.5f),
				4, 4 + bean.getString("qprice").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mHolder.quanprice.setText(obj);
		mHolder.gotip.setText(bean.getString("quanreduce"));
		mHolder.itempic.setImageUrl(bean.getString("pic"));

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole item is passed on, not just an id.
				ViewHelper.quanOnClick(selfActivity, bean);
			}
		});

		return v;
	}

	@Override
	protected View drawItemView(int position, int row, View v,
			ViewGroup parent) {
		int type = getFunItemViewType(position, row);
		if (v == null) {
			mHolder = new ViewHolder();
			switch (type) {
			case ITEM_SMALL:
				v = inflater.inflate(R.layout.home_item, parent, false);
				mHolder.name = (TextView) v.findViewById(R.id.name);
				mHolder.price = (TextView) v.findViewById(R.id.price);
				mHolder.salesnum = (TextView) v.findViewById(R.id.salesnum);
				mHolder.quanprice = (TextView) v.findViewById(R.id.quanprice);
				mHolder.gotip = (TextView) v.findViewById(R.id.gotip);
				mHolder.space = v.findViewById(R.id.space);
				mHolder.itempic = (SmartImageView) v.findViewById(R.id.itempic);
				break;
			case ITEM_BOM:
				v = inflater.inflate(R.layout.list_bom_load, parent, false);
				mHolder.loading = (ImageView) v.findViewById(R.id.loading);
				mHolder.tx_notip = (TextView) v.findViewById(R.id.tx_notip);
				break;
			case ITEM_TOP:
				v = inflater.inflate(R.layout.home_topitem, parent, false);
				break;
			}
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) v.getTag();
		}

		switch (type) {
		case ITEM_SMALL:
			return drawItemDataView(position, mHolder, v, row);
		case ITEM_BOM:
			// Only the footer layout fills tx_notip, so a holder from a product row is skipped.
			if (mHolder.tx_notip != null) {
				if (this.noMoreData) {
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
		return v;
	}

	// 头部
	private void initTopView(View v, BrandListActivity.ViewHolder mHolder) {

	}

	class ViewHolder {
		private TextView quantip;
		ImageView loading;
		LinearLayout top;
		LinearLayout pageitemlayout;
		private TextView name;
		private TextView timeinfo;
		private TextView price;
		private TextView salesnum;
		private TextView quanprice;
		private TextView gotip;
		private SmartImageView itempic;
		private TextView tx_notip;
		private RelativeLayout pagecontent;
		private SmartImageView banner_pic;
		private ViewPager ht_galleryview;
		private RelativeLayout mid01;
		private RelativeLayout mid02;
		private RelativeLayout mid03;
		private RelativeLayout mid04;
		private SmartImageView pic01;
		private SmartImageView pic02;
		private SmartImageView pic03;
		private SmartImageView pic04;
		private TextView name01;
		private TextView name02;
		private TextView name03;
		private TextView name04;
		private TextView info01;
		private TextView info02;
		private TextView info03;
		private TextView info04;
		View icon;
		View space;
	}

	@Override
	public void onRefresh() {
		this.loadType = REFRESH;
		// getData writes this reset page into pageMap for the shown tab.
		this.page = 1;
		getData(null);
	}

	@Override
	public void onLoadMore() {
		if (noMoreData)// 判断是否有数据
			return;
		// isLoadNextData stays set until a response for this request reaches doCompelt, which
		// blocks a second load-more meanwhile.
		if (!isLoadNextData) {
			this.isLoadNextData = true;
			this.loadType = LOADMORE;
			this.page++;
			getData(null);
		}
	}

	@Override
	protected int getFunViewTypeCount() {
		return 2;
	}

	@Override
	protected int showView() {
		return R.layout.everydaylist;
	}

}
