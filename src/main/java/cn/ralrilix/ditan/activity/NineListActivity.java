/*
 * Shows goods under a row of category titles, with one pull-to-refresh XListView per category
 * inside a ViewPager, all loaded from the "nine" API. The first answer builds everything:
 * initTitleData reads "titlelist", draws the titles and creates, for each title index, a list
 * page, an adapter, an empty data list, page 1 and a false no-more flag. These are kept in lists
 * and sparse maps keyed by that index. viewPosition marks the shown tab, and getData, doCompelt
 * and loadEnd read and write the maps at that index, so it must point at the tab an answer belongs
 * to. Switching tabs runs basePageSelected, which restyles and scrolls the titles and loads a tab
 * that is still empty.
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

public class NineListActivity extends BaseListActivity {
	private NineListActivity activity = this;
	private ViewPager homeviewpage;
	private LinearLayout quanhometitle_layout;
	private HorizontalScrollView quanhome_scrolllayout;

	private ViewHolder mHolder;
	/**
	 * Adapters are created with the tab index plus one, so the adapter callbacks receive a 1-based
	 * page and look up dataMap at page - 1.
	 */
	private List<ModelAdapter> adapterList;// XListView数据填充器
	private List<ModelBean> nameList;// 标题ID
	private int viewPosition = 0;

	private List<XListView> xlistList;// 下拉刷新的控件的集合
	private String cateType;
	/**
	 * Goods per tab, keyed by the 0-based tab index; a tab that already has goods is not fetched
	 * again when selected.
	 */
	private SparseArray<List<ModelBean>> dataMap;
	private SparseIntArray pageMap;// 上拉加载分页集合
	/**
	 * Per-tab flag meaning the tab's last page was short or empty; the shared noMoreData is copied
	 * from it whenever the shown tab changes.
	 */
	private SparseBooleanArray noMoreMap;
	private ModelBean data;
	/**
	 * Right edge, in pixels, of each title in the title row, summed from the first title;
	 * scroToTop uses it to center the selected title.
	 */
	private List<Integer> moveLengthList;

	private int page = 1;
	private int titleItemDefW;
	private int titleItemWordW;
	private int titileH;
	private int ivH;
	private int pointW;
	private int nameSize;

	/**
	 * Set by the first answer so that the titles and pages are built only once.
	 */
	private boolean isInitTop = false;

	@Override
	protected void init() {
		titleItemWordW = ViewHelper.dipToPixels(activity, 20);
		titleItemDefW = ViewHelper.dipToPixels(activity, 20);
		ivH = ViewHelper.dipToPixels(activity, 2);
		titileH = ViewHelper.dipToPixels(activity, 43);
		pointW = ViewHelper.dipToPixels(activity, 5);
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

	protected void doGetData(int index) {
		getData(activity);
	}

	private void getData(Context context) {
		// Saves the page being requested for the shown tab so that basePageSelected can resume
		// from it later.
		if (pageMap != null) {
			pageMap.put(viewPosition, page);
		}
		InputData in = new InputData();
		in.set("p", this.page);
		// cateType is the selected category's id. It is still null for the first request, whose
		// list goes into tab 0.
		in.set("type", cateType);

		String apiName = "nine";
		// The tab index is captured now because viewPosition may change before the answer arrives.
		final int position = viewPosition;
		DM.process(apiName, in, new ITaskListener() {
			@Override
			public void taskFinished(ResultData result) {
				// The answer fills the tab that asked for it, even if another tab is shown by now.
				int shown = viewPosition;
				viewPosition = position;
				doCompelt(result);
				viewPosition = shown;
				// After viewPosition is restored, noMoreData is reloaded from the shown tab's
				// flag, so the requesting tab's outcome does not carry over to it.
				noMoreData = noMoreMap.get(shown);
			}
		}, context);
	}

	@Override
	public void doCompelt(ResultData data) {
		isLoadNextData = false;
		if (data == null) {
			return;
		}
		this.data = data.getModel("r");
		// This must run before the lookups below, because on the first answer xlistList, dataMap
		// and adapterList are still empty.
		initTitleData();
		if (this.data.getList("list") != null && this.data.getList("list").size() != 0) {
			xlistList.get(viewPosition).setPullLoadEnable(true);
			noMoreData = false;
			if (loadType == REFRESH) {
				dataMap.get(viewPosition).clear();
			}
			List<ModelBean> mList = this.data.getList("list");
			dataMap.get(viewPosition).addAll(mList);
			if (mList.size() < 9) {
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

	private void loadEnd() {
		// Stores the final flag for this tab, which also covers a full page that set noMoreData
		// back to false.
		noMoreMap.put(viewPosition, noMoreData);
		xlistList.get(viewPosition).stopRefresh();
		xlistList.get(viewPosition).stopLoadMore();
		adapterList.get(viewPosition).notifyDataSetChanged();
	}

	private void initTitleData() {
		if (isInitTop) {
			return;
		} else {
			isInitTop = true;
			// The first answer's "titlelist" fixes the number of tabs, and later answers do not
			// change it.
			nameList = data.getList("titlelist");
			nameSize = nameList.size();
			notifyTitleView();
			for (int i = 0; i < nameList.size(); ++i) {
				dataMap.put(i, new ArrayList<ModelBean>());
				// Each page view is inflated without a parent and added to pageListView before the
				// pager adapter is set.
				View pageview = inflater.inflate(R.layout.lay1_xlist, null);
				ModelAdapter adapter = new ModelAdapter(i + 1);
				adapterList.add(adapter);
				XListView xlist = (XListView) pageview.findViewById(R.id.xlistview);
				xlist.setPullLoadEnable(true);
				xlist.setPullRefreshEnable(true);
				xlist.setXListViewListener(this);
				xlist.setAdapter(adapter);
				pageListView.add(pageview);
				xlistList.add(xlist);

				pageMap.put(i, 1);
				noMoreMap.put(i, false);
			}
			homeviewpage.setAdapter(new BasePagerAdapter());
			homeviewpage.setOnPageChangeListener(new BaseOnPageChangeListener());
			homeviewpage.setCurrentItem(0);
		}
	}

	private View drawTitelItemView(final int position, ModelBean bean) {
		View item = inflater.inflate(R.layout.bom_red_item, null);
		View bompic = item.findViewById(R.id.bompic);
		TextView titleView = (TextView) item.findViewById(R.id.name);
		String title = bean.getString("name");
		// Offsets are recorded only while the list is shorter than the titles, that is, during the
		// first drawing; later redraws reuse them. With 20 px per character and 20 px padding, a
		// 2-character title ends at 60, and a following 4-character one ends at 60 + 80 + 20 =
		// 160.
		if (moveLengthList.size() != nameList.size()) {
			int nowLength;
			if (position == 0) {
				nowLength = 0;
			} else {
				nowLength = moveLengthList.get(position - 1);
			}
			moveLengthList.add(nowLength + title.length() * titleItemWordW + titleItemDefW);
		}
		titleView.setText(title);
		// The underline is half the padding narrower than the text, while the text view adds the
		// full padding. For example, 2 characters give a 30 px line under a 60 px title.
		bompic.setLayoutParams(new LinearLayout.LayoutParams(titleItemWordW * title.length() - titleItemDefW / 2, ivH));
		titleView.setLayoutParams(new LinearLayout.LayoutParams(titleItemWordW * title.length() + titleItemDefW, titileH));
		bompic.setBackgroundColor(0xFFFF6666);
		// Only the shown tab's title gets a visible underline, the highlight color and 16sp. The
		// others use INVISIBLE, so the line still takes its space.
		if (viewPosition == position) {
			bompic.setVisibility(View.VISIBLE);
			titleView.setTextColor(0xFFFF6666);
			titleView.setTextSize(16);
		} else {
			bompic.setVisibility(View.INVISIBLE);
			titleView.setTextColor(0xFF7F7F7E);
			titleView.setTextSize(14);
		}

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a title moves the pager with animation, and basePageSelected then
				// updates the tab state.
				homeviewpage.setCurrentItem(position, true);
			}
		});
		return item;
	}

	private void notifyTitleView() {
		// The row is rebuilt from scratch each time so the highlight follows the current
		// viewPosition.
		quanhometitle_layout.removeAllViews();
		for (int i = 0; i < nameSize; i++) {
			quanhometitle_layout.addView(drawTitelItemView(i, nameList.get(i)));
		}
	}

	@Override
	protected void basePageSelected(int position) {
		// noMoreData is taken from the new tab first, so its footer shows that tab's state.
		noMoreData = noMoreMap.get(position);
		// The old list's indicators are stopped while viewPosition still names the previous tab;
		// only then is viewPosition moved and the titles restyled.
		regainLastListView(xlistList.get(viewPosition));
		viewPosition = position;
		notifyTitleView();
		scroToTop(viewPosition);
		cateType = nameList.get(position).getString("id");
		// The page number resumes from the last one requested for this tab, so load-more continues
		// where it stopped.
		page = pageMap.get(viewPosition);
		if (dataMap.get(position) == null || dataMap.get(position).size() == 0) {
			noMoreData = noMoreMap.get(position);
			getData(null);
		}
	}

	private void regainLastListView(XListView xlistView) {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}

	private void scroToTop(final int position) {
		// Posted so that the scroll runs after the rebuilt title row has been laid out.
		quanhome_scrolllayout.post(new Runnable() {
			@Override
			public void run() {
				int itemLength = nameList.get(position).getString("name").length();
				// The title's right edge minus its text and padding gives its left edge, and half
				// of the window width left beside the text is taken off to center it. With a right
				// edge of 320, 2 characters at 20 px, 20 px padding and winW 400: 320 - 40 - 20 -
				// (400 - 40) / 2 = 80.
				quanhome_scrolllayout.smoothScrollTo(moveLengthList.get(position) - titleItemWordW * itemLength - titleItemDefW - (winW - itemLength * titleItemWordW) / 2, 0);
			}
		});
	}

	@Override
	protected int getFunCount(int position) {
		// position is the adapter's 1-based page; an empty tab shows no rows, not even the footer.
		if (dataMap.get(position - 1) == null || dataMap.get(position - 1).size() == 0) {
			return 0;
		}
		// listCount is shared by all adapters and holds the count from the latest call, which
		// getFunItemViewType then compares against.
		listCount = dataMap.get(position - 1).size() + 1;
		return listCount;
	}

	@Override
	protected int getFunViewTypeCount() {
		return 2;
	}

	@Override
	protected int getFunItemViewType(int page, int position) {
		if (listCount - 1 == position) {
			return ITEM_BOM;
		}
		return ITEM_SMALL;
	}

	private final int ITEM_SMALL = 0;
	private final int ITEM_BOM = 1;
	private final int ITEM_TOP = 2;

	private View drawItemDataView(int page, ViewHolder holder, final View v, int position) {
		final ModelBean bean = dataMap.get(page - 1).get(position);
		// The spacer above a row is hidden only for the first row of the first tab.
		if (page == 1 && position == 0) {
			holder.space.setVisibility(View.GONE);
		} else {
			holder.space.setVisibility(View.VISIBLE);
		}
		if (bean.getString("plamtype").equals("1")) {
			holder.price.setText("淘宝价 ￥" + bean.getString("fakeprice"));
		} else {
			holder.price.setText("天猫价 ￥" + bean.getString("fakeprice"));
		}
		holder.name.setText(bean.getString("name"));
		holder.salesnum.setText(bean.getString("salesnum") + "人已付款");
		holder.quanprice.setText("券后价￥" + bean.getString("qprice"));
		Spannable spannable = new SpannableString(holder.quanprice.getText());
		// Bold and 1.5x size cover only the qprice characters after the 4-character prefix.
		spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), "券后价￥".length(), "券后价￥".length() + bean.getString("qprice").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new RelativeSizeSpan(1.5f), "券后价￥".length(), "券后价￥".length() + bean.getString("qprice").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.quanprice.setText(spannable);
		holder.gotip.setText(bean.getString("quanreduce"));
		holder.itempic.setImageUrl(bean.getString("pic"));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHelper.quanOnClick(activity, bean);
			}
		});
		return v;
	}

	@Override
	protected View drawItemView(int page, int position, View v, ViewGroup root) {
		int type = getFunItemViewType(page, position);
		if (v == null) {
			mHolder = new ViewHolder();
			switch (type) {
			case ITEM_SMALL:
				v = inflater.inflate(R.layout.home_item, root, false);
				mHolder.name = (TextView) v.findViewById(R.id.name);
				mHolder.price = (TextView) v.findViewById(R.id.price);
				mHolder.salesnum = (TextView) v.findViewById(R.id.salesnum);
				mHolder.quanprice = (TextView) v.findViewById(R.id.quanprice);
				mHolder.gotip = (TextView) v.findViewById(R.id.gotip);
				mHolder.space = v.findViewById(R.id.space);
				mHolder.itempic = (SmartImageView) v.findViewById(R.id.itempic);
				break;
			case ITEM_BOM:
				v = inflater.inflate(R.layout.list_bom_load, root, false);
				mHolder.loading = (ImageView) v.findViewById(R.id.loading);
				mHolder.tx_notip = (TextView) v.findViewById(R.id.tx_notip);
				break;
			case ITEM_TOP:
				v = inflater.inflate(R.layout.home_topitem, root, false);
				break;
			default:
				break;
			}
			v.setTag(mHolder);
		} else {
			// A recycled view returns the holder stored in its tag, so the lookups above run once
			// per view.
			mHolder = (ViewHolder) v.getTag();
		}
		switch (type) {
		case ITEM_SMALL:
			return drawItemDataView(page, mHolder, v, position);
		case ITEM_BOM:
			// noMoreData here is the shown tab's value, which basePageSelected and the answer
			// handler restore.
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
		case ITEM_TOP:
			break;
		default:
			break;
		}
		return v;
	}

	public void onRefresh() {
		// A refresh reloads page 1 of the shown tab only.
		loadType = REFRESH;
		page = 1;
		getData(null);
	}

	public void onLoadMore() {
		// isLoadNextData is one flag for all tabs, so a pending load-more on one tab blocks
		// load-more on every tab until its answer arrives.
		if (noMoreData) {
			return;
		} else {
			if (!isLoadNextData) {
				isLoadNextData = true;
				loadType = LOADMORE;
				page = page + 1;
				getData(null);
			}
		}

	}

	/**
	 * Row child views; drawItemView fills only name, price, salesnum, quanprice, gotip, space,
	 * itempic, loading and tx_notip.
	 */
	class ViewHolder {
		private ViewPager ht_galleryview;
		private RelativeLayout pagecontent;
		private RelativeLayout mid01;
		private SmartImageView pic01;
		private TextView name01;
		private TextView info01;
		private RelativeLayout mid02;
		private SmartImageView pic02;
		private TextView name02;
		private TextView info02;
		private RelativeLayout mid03;
		private SmartImageView pic03;
		private TextView name03;
		private TextView info03;
		private RelativeLayout mid04;
		private SmartImageView pic04;
		private TextView name04;
		private TextView info04;

		private TextView quantip;
		private TextView name;
		private TextView price;
		private TextView salesnum;
		private TextView timeinfo;
		private TextView quanprice;
		private TextView gotip;
		private TextView tx_notip;
		private SmartImageView banner_pic;
		private SmartImageView itempic;

		LinearLayout pageitemlayout;
		View icon;
		View space;
		ImageView loading;

		LinearLayout top;
	}

	@Override
	protected int showView() {
		return R.layout.ninelist;
	}

}
