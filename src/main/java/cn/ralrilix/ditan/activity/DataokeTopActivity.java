/*
 * Shows a paged, pull-to-refresh product list loaded from "top100/index", with the current page
 * sent as "p". doCompelt merges each response's "result" list into list and decides whether more
 * pages exist; loadEnd then stops the list's spinners and redraws. The adapter draws one product
 * row per item plus a trailing footer row. The footer shows either a loading animation or a
 * no-more tip, depending on noMoreData. onRefresh restarts at page 1, and onLoadMore moves to the
 * next page only while one is expected and no load is running.
 */
package cn.ralrilix.ditan.activity;

import android.content.Context;
import android.graphics.Typeface;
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
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.BaseListActivity;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ListenerFactory;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unused" })
public class DataokeTopActivity extends BaseListActivity {

	private DataokeTopActivity selfActivity = this;
	private ModelBean data;
	private List<ModelBean> list = new ArrayList<ModelBean>();
	private String cateType;
	// Page number sent to the server, starting at 1; it is raised before a load-more request and
	// lowered again if that request fails.
	private int page = 1;
	private int titleItemWordW;
	private int titleItemDefW;
	private int ivH;
	private int titileH;
	private ViewHolder mHolder;
	private BaseActivity.ModelAdapter adapter;
	private XListView mListView;
	// View type ids; getFunViewTypeCount reports 2, matching the two types getFunItemViewType
	// returns.
	private final int ITEM_SMALL = 0;
	private final int ITEM_BOM = 1;
	private final int ITEM_TOP = 2;

	private int pointW;

	@Override
	protected void init() {
		// Sizes are converted from dip to pixels once, so later layout math follows the screen's
		// density.
		titleItemWordW = ViewHelper.dipToPixels(selfActivity, 20);
		titleItemDefW = ViewHelper.dipToPixels(selfActivity, 20);
		ivH = ViewHelper.dipToPixels(selfActivity, 2);
		titileH = ViewHelper.dipToPixels(selfActivity, 43);
		pointW = ViewHelper.dipToPixels(selfActivity, 5);
		adapter = new ModelAdapter();
		mListView = (XListView) findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void doGetData(int pagePosition) {
		getData(selfActivity);
	}

	private void getData(Context _context) {
		// 提交参数
		InputData in = new InputData();
		in.set("p", page);
		DM.process("top100/index", in,
				ListenerFactory.createListener(this), _context);
	}

	@Override
	public void doCompelt(ResultData data) {
		// Clearing the flag first lets onLoadMore start another request, whatever this response
		// holds.
		this.isLoadNextData = false;
		// A failed request gives back the page it asked for and stops the spinners.
		if (data == null) {
			if (this.loadType == LOADMORE)
				this.page--;
			loadEnd();
			return;
		}

		this.data = data;
		// A first page or a pull-to-refresh replaces the rows instead of appending to them.
		if (this.page == 1 || this.loadType == REFRESH)
			this.list.clear();
		if (this.data.getList("result") != null) {
			if (this.data.getList("result").size() == 0) {
				noMoreData = true;
				mListView.setPullLoadEnable(false);
			} else {
				this.mListView.setPullLoadEnable(true);
				this.noMoreData = false;
				List<ModelBean> temList = this.data.getList("result");
				this.list.addAll(temList);
				// A page with fewer than 9 items is taken as the last one and switches load-more
				// off; for example, 12 items keep it on and 5 turn it off.
				if (temList.size() < 9) {
					noMoreData = true;
					this.mListView.setPullLoadEnable(false);
				}
			}
		} else {
			noMoreData = true;
			this.mListView.setPullLoadEnable(false);
		}
		loadEnd();
	}

	private void loadEnd() {
		this.mListView.stopRefresh();
		this.mListView.stopLoadMore();
		// Redrawing also refreshes the footer row, so it picks up the new noMoreData.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getFunCount() {
		// An empty list gives no rows at all, not even the footer.
		if (list == null || list.size() == 0)
			return 0;
		// The extra row is the footer. listCount is kept so getFunItemViewType can find the last
		// row, so getFunCount has to run before row types are asked for.
		listCount = list.size() + 1;
		return listCount;
	}

	@Override
	protected int getFunItemViewType(int position) {
		if (listCount - 1 == position) {
			return ITEM_BOM;
		}
		return ITEM_SMALL;
	}

	private View drawItemDataView(final ViewHolder mHolder, final View v,
			final int position) {
		final ModelBean bean = list.get(position);
		// Only the exact string "1" picks the Tmall label; any other value shows the Taobao label.
		if (bean.getString("IsTmall").equals("1")) {
			mHolder.price.setText("天猫价 ￥" + bean.getString("Org_Price"));
		} else {
			mHolder.price.setText("淘宝价 ￥" + bean.getString("Org_Price"));
		}
		mHolder.name.setText(bean.getString("Title"));
		mHolder.salesnum.setText(bean.getString("Sales_num") + "人已付款");
		mHolder.quanprice.setText("券后价￥" + bean.getString("Price"));
		// The spans start at index 4, just after the four-character prefix "券后价￥", and cover the
		// price text; for Price "19.9" the bold, 1.5x text runs from index 4 to 8.
		Spannable obj = new SpannableString(mHolder.quanprice.getText());
		obj.setSpan(new StyleSpan(Typeface.BOLD),
				4,
				4
						+ bean.getString("Price")
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		obj.setSpan(new RelativeSizeSpan(1.5f),
				4, 4 + bean.getString("Price").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mHolder.quanprice.setText(obj);
		mHolder.gotip.setText(bean.getString("Quan_condition"));
		// A size suffix is appended to the picture address so the 300x300 image is requested.
		mHolder.itempic.setImageUrl(bean.getString("Pic") + "_300x300.jpg");

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHelper.quanOnClick(selfActivity, bean.getString("GoodsID"));
			}
		});

		return v;
	}

	@Override
	protected View drawItemView(int position, View v, ViewGroup parent) {
		// The row type decides which layout a new view gets and how it is filled; a reused view
		// carries its ViewHolder in its tag.
		int type = getFunItemViewType(position);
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
			}
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) v.getTag();
		}

		switch (type) {
		case ITEM_SMALL:
			return drawItemDataView(mHolder, v, position);
		case ITEM_BOM:
			// Only the footer layout sets tx_notip, so a holder built for a product row is skipped
			// here.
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

	class ViewHolder {
		private TextView quantip;
		ImageView loading;
		private TextView name;
		private TextView timeinfo;
		private TextView price;
		private TextView salesnum;
		private TextView quanprice;
		private TextView gotip;
		private SmartImageView itempic;
		private TextView tx_notip;
		View icon;
		View space;
	}

	@Override
	public void onRefresh() {
		this.loadType = REFRESH;
		this.page = 1;
		getData(null);
	}

	@Override
	public void onLoadMore() {
		if (noMoreData)// 判断是否有数据
			return;
		// isLoadNextData blocks a second load-more until doCompelt clears it.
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
		return R.layout.dataoketop;
	}

}
