/*
 * Shows the user's coupon items in one pull-to-refresh XListView, fetched page by page from the
 * "mycoupon/index" API. init wires the list to its adapter and to this activity as listener.
 * doGetData, onRefresh and onLoadMore all go through getData, and doCompelt takes the answer,
 * fills or extends the shared list, sets the noMoreData flag and calls loadEnd to redraw. The
 * adapter asks getFunCount, getFunItemViewType and drawItemView for rows, so the goods are
 * followed by one extra footer row that shows either a loading spinner or a no-more-data tip.
 */
package cn.ralrilix.ditan.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseListActivity;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ListenerFactory;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyQuanListActivity extends BaseListActivity {
	private MyQuanListActivity activity = this;
	private ViewHolder mHolder;

	private XListView mListView;
	private ModelAdapter adapter;

	private ModelBean data;
	private List<ModelBean> list = new ArrayList<ModelBean>();

	private String cateType;
	private int page = 1;

	private int titleItemDefW;
	private int titleItemWordW;
	private int titileH;
	private int ivH;
	private int pointW;

	@Override
	protected void init() {
		titleItemWordW = ViewHelper.dipToPixels(activity, 20);
		titleItemDefW = ViewHelper.dipToPixels(activity, 20);
		ivH = ViewHelper.dipToPixels(activity, 2);
		titileH = ViewHelper.dipToPixels(activity, 43);
		pointW = ViewHelper.dipToPixels(activity, 5);
		adapter = new ModelAdapter();

		mListView = (XListView) findViewById(R.id.xlistview);
		// Both gestures start enabled; doCompelt turns pull-to-load off once a page comes back
		// short or empty.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(adapter);

	}

	protected void doGetData(int index) {
		getData(activity);
	}

	private void getData(Context context) {
		InputData in = new InputData();
		in.set("p", this.page);
		String apiName = "mycoupon/index";
		// The request carries only the current page number in "p"; the listener built by
		// ListenerFactory from this activity receives the answer.
		DM.process(apiName, in, ListenerFactory.createListener(this), context);
	}

	/**
	 * Page 1 or a refresh replaces the list, and later pages are appended. A null result only
	 * clears isLoadNextData, so another load-more can start.
	 */
	public void doCompelt(ResultData data) {
		isLoadNextData = false;
		if (data == null) {
			return;
		}
		this.data = data.getModel("r");
		if (this.page == 1 || loadType == REFRESH) {
			this.list.clear();
		}
		if (this.data.getList("list") != null && this.data.getList("list").size() != 0) {
			mListView.setPullLoadEnable(true);
			noMoreData = false;
			List<ModelBean> mList = this.data.getList("list");
			this.list.addAll(mList);
			// A page shorter than 9 items is taken as the last one. For example, 5 items set
			// noMoreData and switch pull-to-load off, while exactly 9 leave loading on for the
			// next page.
			if (mList.size() < 9) {
				noMoreData = true;
				mListView.setPullLoadEnable(false);
			}
		} else {
			noMoreData = true;
			mListView.setPullLoadEnable(false);
		}
		loadEnd();
	}

	/**
	 * Both the refresh and load-more indicators are stopped before the redraw, so they end whether
	 * or not the request added rows.
	 */
	private void loadEnd() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getFunCount() {
		// An empty list yields no rows at all, not even the footer.
		if (list == null || list.size() == 0) {
			return 0;
		}
		// The count is one row more than the data, for the footer: 10 items give 11 rows, and row
		// 10 is the footer. listCount is kept so that getFunItemViewType can find that last row.
		listCount = list.size() + 1;
		return listCount;
	}

	@Override
	protected int getFunViewTypeCount() {
		return 2;
	}

	@Override
	protected int getFunItemViewType(int position) {
		// This relies on listCount as last set by getFunCount, so only the final position is the
		// footer.
		if (listCount - 1 == position) {
			return ITEM_BOM;
		}
		return ITEM_SMALL;
	}

	private final int ITEM_SMALL = 0;
	private final int ITEM_BOM = 1;

	private View drawItemDataView(ViewHolder holder, final View v, int position) {
		final ModelBean bean = list.get(position);
		// The price label depends on plamtype: "1" picks one label and any other value the other;
		// both append fakeprice.
		if (bean.getString("plamtype").equals("1")) {
			holder.price.setText("淘宝价 ￥" + bean.getString("fakeprice"));
		} else {
			holder.price.setText("天猫价 ￥" + bean.getString("fakeprice"));
		}
		holder.name.setText(bean.getString("name"));
		holder.salesnum.setText(bean.getString("salesnum") + "人已付款");
		holder.quanprice.setText("券后价￥" + bean.getString("qprice"));
		// Bold and 1.5x size cover only the qprice characters after the 4-character prefix. For
		// qprice "19.9", the spans run from 4 to 8.
		Spannable spannable = new SpannableString(holder.quanprice.getText());
		spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), "券后价￥".length(), "券后价￥".length() + bean.getString("qprice").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new RelativeSizeSpan(1.5f), "券后价￥".length(), "券后价￥".length() + bean.getString("qprice").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.quanprice.setText(spannable);
		holder.gotip.setText(bean.getString("quanreduce"));

		holder.itempic.setImageUrl(bean.getString("pic"));

		// Tapping anywhere on the row opens the coupon through ViewHelper.quanOnClick with this
		// row's bean. The listener is set again each time the view is reused.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHelper.quanOnClick(activity, bean);
			}
		});
		return v;
	}

	@Override
	protected View drawItemView(int position, View v, ViewGroup root) {
		int type = getFunItemViewType(position);
		// A new view gets a holder filled for its type and stored as its tag. A recycled view
		// returns the holder it was built with, so findViewById runs once per view.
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
			default:

				break;
			}
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) v.getTag();
		}
		switch (type) {
		case ITEM_SMALL:
			return drawItemDataView(mHolder, v, position);
		case ITEM_BOM:
			// Only footer holders have tx_notip, so this check skips a holder built for an item
			// row.
			if (mHolder.tx_notip != null) {
				// With no more data, the tip replaces the spinner and its animation is cleared.
				// Otherwise the spinner shows and animates while the next page loads.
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
		default:

			break;
		}
		return v;
	}

	/**
	 * A refresh goes back to page 1, and doCompelt then clears the list because loadType is
	 * REFRESH.
	 */
	public void onRefresh() {
		loadType = REFRESH;
		page = 1;
		getData(null);
	}

	public void onLoadMore() {
		// isLoadNextData blocks a second request while one is pending, and doCompelt clears it
		// when the answer arrives. The page number is raised before the request, so the request
		// asks for the next page.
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
	 * Holds the child views found in a row so that reuse skips lookups. Item rows fill the goods
	 * fields, and the footer fills loading and tx_notip.
	 */
	class ViewHolder {
		private TextView quantip;
		private TextView name;
		private TextView price;
		private TextView salesnum;
		private TextView timeinfo;
		private TextView quanprice;
		private TextView gotip;
		private TextView tx_notip;
		private SmartImageView itempic;

		View icon;
		View space;
		ImageView loading;

	}

	@Override
	protected int showView() {
		return R.layout.myquan;
	}

}
