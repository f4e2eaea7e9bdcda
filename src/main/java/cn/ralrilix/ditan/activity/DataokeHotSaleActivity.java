/*
 * Shows one paged product list fetched from "paoliang/index" in a pull-to-refresh XListView.
 * onRefresh and onLoadMore set page and loadType before getData sends the page number. doCompelt
 * takes a result and replaces or extends list, then decides whether more pages remain. The base
 * class renders list plus one footer row through getFunCount, getFunItemViewType and drawItemView.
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

public class DataokeHotSaleActivity extends BaseListActivity{
	private DataokeHotSaleActivity activity=this;
	/**
	 * All loaded rows, in page order; replaced on page 1 or a refresh, extended on load-more.
	 */
	private List<ModelBean> list=new ArrayList<ModelBean>();
	private ModelAdapter adapter;
	/**
	 * Page for the next request; raised by onLoadMore, reset by onRefresh.
	 */
	private int page=1;
	private int  titleItemWordW, titleItemDefW, ivH, titileH, pointW;  
	private String cateType;
	private ModelBean data;
	private XListView mListView;
	private ViewHolder mHolder;
	private final int ITEM_SMALL = 0, ITEM_BOM = 1, ITEM_TOP = 2;
	@Override
	protected void init() {
		titleItemWordW = ViewHelper.dipToPixels(activity, 20);
		titleItemDefW = ViewHelper.dipToPixels(activity, 20);
		ivH = ViewHelper.dipToPixels(activity, 2);
		titileH=ViewHelper.dipToPixels(activity, 43);
		pointW=ViewHelper.dipToPixels(activity, 5);
		adapter=new ModelAdapter();
		mListView=(XListView) findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void doGetData(int position) {
		getData(activity);
	}
	private void getData(Context context) {
		InputData input = new InputData();
		input.set("p", page);
		DM.process("paoliang/index", input, ListenerFactory.createListener(activity), context);
	}

	@Override
	public void doCompelt(ResultData result) {
		isLoadNextData=false;
		// A failed request gives back the page it asked for and stops the spinners.
		if (result == null) {
			// Only load-more raised page, so only it is rolled back, letting the same page be
			// asked for again.
			if (loadType == LOADMORE)
				page -= 1;
			loadEnd();
			return;
		}
		data = result;
		// Page 1 or a refresh replaces the rows, so pulling to refresh never duplicates them.
		if(page==1||loadType==REFRESH)
			list.clear();
		if (data.getList("result") != null&& data.getList("result").size() != 0) {
			mListView.setPullLoadEnable(true);
			noMoreData = false;
			// For example, 8 rows ends the list, while 9 or more keeps load-more on.
			List<ModelBean> tuanlist = data.getList("result");
			list.addAll(tuanlist);
			// a short page means there is nothing more to load
			if (tuanlist.size() < 9) {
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
	 * Ends both spinners and redraws with the current list and footer state.
	 */
	private void loadEnd() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		adapter.notifyDataSetChanged();
	}
	@Override
	protected int getFunViewTypeCount() {
		return 2;
	}
	/**
	 * No rows at all, not even the footer, while list is empty; otherwise one extra row is the
	 * footer, so 20 items give 21 rows.
	 */
	@Override
	protected int getFunCount() {
		if(list==null||list.size()==0)
			return 0;
		listCount=list.size()+1;
		return listCount;
	}
	@Override
	protected int getFunItemViewType(int position) {
		// Row listCount-1 is the footer; listCount is set by the latest getFunCount call.
		if (listCount - 1 == position)
			return ITEM_BOM;
		else
			return ITEM_SMALL;
	}


	/**
	 * Reads this response's capitalised keys; IsTmall "1" picks the first price label, and any
	 * other value picks the second.
	 */
	private View drawItemDataView(ViewHolder mHolder, View convertView, int position) {
		final ModelBean mBean = list.get(position);
		if (mBean.getString("IsTmall").equals("1")) {
			mHolder.price.setText("天猫价 ￥" + mBean.getString("Org_Price"));
		} else {
			mHolder.price.setText("淘宝价 ￥" + mBean.getString("Org_Price"));
		}
		mHolder.name.setText(mBean.getString("Title"));
		mHolder.salesnum.setText(mBean.getString("Sales_num") + "人已付款");
		mHolder.quanprice.setText("券后价￥" + mBean.getString("Price"));
		Spannable span = new SpannableString(mHolder.quanprice.getText());
		// Bold and 1.5x size cover the price digits after the four-character prefix; a Price of
		// "12.5" spans 4 to 8.
		span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 4, mBean.getString("Price").length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new RelativeSizeSpan(1.5f), 4, mBean.getString("Price").length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHolder.quanprice.setText(span);
		mHolder.gotip.setText(mBean.getString("Quan_condition"));
		// The fixed suffix is appended to the Pic value to form the image URL.
		mHolder.itempic.setImageUrl(mBean.getString("Pic")+"_300x300.jpg");
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only GoodsID is passed on the click.
				ViewHelper.quanOnClick(activity, mBean.getString("GoodsID"));
			}
		});
		return convertView;
	}
	@Override
	protected View drawItemView(int position,View convertView, ViewGroup parent) {
		int childType = getFunItemViewType(position);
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
			convertView = drawItemDataView(mHolder, convertView, position);
			break;
		case ITEM_TOP:
			break;
		case ITEM_BOM:
			// The footer shows the no-more text when noMoreData is set and the spinning loader
			// otherwise.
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
	@Override
	public void onRefresh() {
		loadType = REFRESH;
		page = 1;
		getData(null);
	}
	@Override
	public void onLoadMore() {
		if (noMoreData)
			return;
		// isLoadNextData stops a second load-more until doCompelt clears it.
		if (!isLoadNextData) {
			isLoadNextData = true;
			loadType = LOADMORE;
			page += 1;
			getData(null);
		}
	}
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
		private TextView tx_notip;
		ImageView loading;
	}
	@Override
	protected int showView() {
		return R.layout.dataokehotsalse;
	}
}
