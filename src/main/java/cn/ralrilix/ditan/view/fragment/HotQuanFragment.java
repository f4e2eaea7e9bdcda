/*
 * Shows two swipeable product lists, chosen by tab index 0 or 1, each laid out two items per row
 * with a loading or end footer as its last row. Requests go through DM.process with the tab's page
 * number, and the callback fills the list of the tab that sent the request. The first answer
 * builds both pages, their adapters and the pager in initTitleData, so the per-tab maps only have
 * entries after that. viewPosition, page and noMoreData describe the visible tab, while pageMap,
 * noMoreMap and dataMap keep each tab's own state across switches.
 */
package cn.ralrilix.ditan.view.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.List;

public class HotQuanFragment extends BaseListFragment{

	/**
	 * Keyed by tab index 0 or 1; each list holds every item loaded so far for that tab, across
	 * pages.
	 */
	private SparseArray<List<ModelBean>> dataMap;
	/**
	 * Last page number requested per tab, written in getData and read back in basePageSelected.
	 */
	private SparseIntArray pageMap;
	/**
	 * Per-tab copy of noMoreData, so switching tabs restores whether that tab can still load more.
	 */
	private SparseBooleanArray noMoreMap;
	/**
	 * Index of the visible tab; getData and doCompelt read it to pick the endpoint and the list to
	 * fill.
	 */
	private int viewPosition=0;
	private int page=1;
	private ModelBean data;
	/**
	 * Guards initTitleData so the pages and adapters are built only once.
	 */
	private boolean isInitTop=false;
	private ViewHolder mHolder;
	private List<ModelAdapter> adapterList;
	private List<XListView> xlistList;
	/**
	 * Width and height of each item's picture cell, set in init.
	 */
	private int smallPicWHq;
	/**
	 * Extra height below the picture for the text, so each item cell is smallPicWHq+smallItemHq
	 * tall.
	 */
	private int smallItemHq;
	private int nameSize;
	
	private ViewPager hotquanviewpager;
	private TextView hottitle01,hottitle02;
	
	private View topline,timeline;
	
	public HotQuanFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public HotQuanFragment(Context context) {
		super(context);
	}

	@Override
	protected int showView() {
		return R.layout.home_hot;
	}

	@Override
	protected void init() {
		
		// Half the screen width after 15 dip of spacing, e.g. winW 1080 at a density of 3 gives
		// (1080-45)/2 = 517 px per item.
		smallPicWHq=(int) ((winW-ViewHelper.dipToPixels(activity, 15))/2.0f);
		smallItemHq=ViewHelper.dipToPixels(activity, 95);
		
		// The tab titles and underlines are found through the activity, not through findView.
		hottitle01=(TextView)activity.findViewById(R.id.hottitle01);
		hottitle02=(TextView)activity.findViewById(R.id.hottitle02);
		topline=activity.findViewById(R.id.topline);
		timeline=activity.findViewById(R.id.timeline);
		pageMap=new SparseIntArray();
		noMoreMap=new SparseBooleanArray();
		dataMap=new SparseArray<List<ModelBean>>();
		adapterList=new ArrayList<ModelAdapter>();
		xlistList=new ArrayList<XListView>();
		hotquanviewpager=findView(R.id.hotquanviewpager2x);
		activity.findViewById(R.id.top100).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hotquanviewpager.setCurrentItem(0);
						showTitleStyle(0);
					}
				});
		activity.findViewById(R.id.timetitle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hotquanviewpager.setCurrentItem(1);
						showTitleStyle(1);
					}
	      });
	}
	
	/**
	 * Id 0 gives the first title the highlight colour and shows its underline; any other id does
	 * the same for the second.
	 */
	private void showTitleStyle(int id){
		if(id==0){
			hottitle01.setTextColor(0xffff6666);
			hottitle02.setTextColor(0xff666666);
			topline.setVisibility(View.VISIBLE);
			timeline.setVisibility(View.GONE);
		}else{
			hottitle02.setTextColor(0xffff6666);
			hottitle01.setTextColor(0xff666666);
			timeline.setVisibility(View.VISIBLE);
			topline.setVisibility(View.GONE);
		}
	}


	
	@Override
	protected void doGetData(int type) {
		// Every show starts the visible tab again from page 1; re-sending a later page would append it twice.
		page=1;
		this.getData(activity);
	}
	
	/**
	 * Stores the page in pageMap before sending, so a tab switch later resumes from it. Tab 0
	 * requests top100/index and tab 1 paoliang/index, both with the page as "p".
	 */
	private void getData(Context context){
		if(pageMap!=null)
		   pageMap.put(viewPosition, page);
		InputData p=new InputData();
		p.set("p", page);
		String url="top100/index";
		if(viewPosition==0){
			url="top100/index";
		}else{
			url="paoliang/index";
		}
		// 回复按发出请求时的标签和页码处理, 期间切换了标签也只填那个标签, 之后换回当前标签
		final int tab=viewPosition;
		final int tabPage=page;
		DM.process(url,
				p,
				new ITaskListener() {
					@Override
					public void taskFinished(ResultData result) {
						// Swap in the request's tab and page because doCompelt reads the fields;
						// the finally block puts the visible tab's values back even if doCompelt
						// throws.
						int shown=viewPosition;
						int shownPage=page;
						viewPosition=tab;
						page=tabPage;
						try {
							doCompelt(result);
						} finally {
							viewPosition=shown;
							page=shownPage;
						}
						// 当前标签恢复自己的结束标记, 等待期间被挡下的加载更多可以再来
						if(tab!=shown){
							noMoreData=noMoreMap.get(shown);
							regainLastListView(xlistList.get(shown));
						}
					}
				},
				context);
	}
	
	
	@Override
	public void doCompelt(ResultData data) {
		isLoadNextData=false;
		if(data==null) return;
		this.data=data;
		initTitleData();
		if(page==1) dataMap.get(viewPosition).clear();
		// An empty or missing "result" list ends paging and turns off pull-to-load for that tab.
		if(this.data.getList("result")==null||this.data.getList("result").size()==0){
			noMoreData=true;
			noMoreMap.put(viewPosition, noMoreData);
			xlistList.get(viewPosition).setPullLoadEnable(false);
		}else{
			xlistList.get(viewPosition).setPullLoadEnable(true);
			noMoreData=false;
			List<ModelBean> indexBeanList=this.data.getList("result");
			dataMap.get(viewPosition).addAll(indexBeanList);
			// A page of fewer than 9 items is taken as the last one: e.g. 6 items are added and
			// shown, but load-more is turned off.
			if(indexBeanList.size()<9){
				noMoreData=true;
				noMoreMap.put(viewPosition, noMoreData);
				xlistList.get(viewPosition).setPullLoadEnable(false);
			}
		}
		loadEnd();
	}
	
	/**
	 * Saves the tab's end flag, stops both spinners on its list and redraws its adapter, so the
	 * footer row picks up noMoreData.
	 */
	private void loadEnd(){
		noMoreMap.put(viewPosition, noMoreData);
		xlistList.get(viewPosition).stopRefresh();
		xlistList.get(viewPosition).stopLoadMore();
		adapterList.get(viewPosition).notifyDataSetChanged();
	}
	
	private void initTitleData(){
		if(isInitTop) return;
		isInitTop=true;
		// Each tab gets an empty list, page 1 and a false end flag; adapter i+1 serves tab i,
		// which is why flag-1 is used as the dataMap key.
		for(int i=0;i<2;i++){
			dataMap.put(i, new ArrayList<ModelBean>());		
			View pageView = inflater.inflate(R.layout.lay2,null);
			ModelAdapter adapter=new ModelAdapter(i+1);
			adapterList.add(adapter);
			
			XListView xListView = (XListView)pageView.findViewById(R.id.xlistview);
			xListView.setPullLoadEnable(true);
			xListView.setPullRefreshEnable(true);
			xListView.setXListViewListener(this);
			xListView.setAdapter(adapter);
			pageListView.add(pageView);
			xlistList.add(xListView);
			pageMap.put(i, 1);
			noMoreMap.put(i, false);
		}
		// The pager is only given its adapter after both pages are in pageListView.
		hotquanviewpager.setAdapter(new BasePagerAdapter());
		hotquanviewpager.addOnPageChangeListener(new BaseOnPageChangeListener());
		hotquanviewpager.setCurrentItem(0);
	}

	private final int ITEM_SMALL=0;
	private final int ITEM_BOM=1;
	
	/**
	 * regainLastListView runs before viewPosition changes, so it stops the spinners of the tab
	 * being left. A tab with data keeps it; only an empty one is fetched again with its stored
	 * page.
	 */
	@Override
	protected void basePageSelected(int position) {
		noMoreData=noMoreMap.get(position);
		regainLastListView(xlistList.get(viewPosition));
		viewPosition=position;	
		showTitleStyle(viewPosition);
		page=pageMap.get(viewPosition);
		if(dataMap.get(position)==null||dataMap.get(position).size()==0){
			noMoreData=noMoreMap.get(position);
			getData(null);
		}
	}

	private void regainLastListView(XListView xlistView){
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}
	@Override
	protected int getFunCount(int flag) {
		if(dataMap.get(flag-1)==null||dataMap.get(flag-1).size()==0) return 0;
		int funCount=0;
		int size=dataMap.get(flag-1).size();
		if(size==0) return 0;
		if(size%2==0){
			size=size/2;
			funCount=size+1;
		}else{
			size=size/2;
			funCount=size+2;
		}
		return funCount;
	}

	@Override
	protected int getFunItemViewType(int flag,int position){
		// Only the last position, the footer, is ITEM_BOM; every earlier row is ITEM_SMALL.
		if(getFunCount(flag)-1==position){
			return ITEM_BOM;
		}
		return ITEM_SMALL;
	}
	
	private View drawItemDataView(int flag,ViewHolder holder ,View convertView,int position){
		List<ModelBean> temBeans=dataMap.get(flag-1);
		// Row n shows items 2n and 2n+1, e.g. row 2 shows items 4 and 5.
		final ModelBean bean=temBeans.get(position*2);
		
		// A holder built from the footer layout has no picture view, so the row is returned as it
		// is.
		if(holder.itempic==null) return convertView;
		holder.name.setText(bean.getString("Title"));
		
		// Picture paths that begin with "//" get "https:" in front; either way the 300x300 suffix
		// is appended.
		if(bean.getString("Pic").startsWith("//")){
			holder.itempic.setImageUrl("https:"+bean.getString("Pic")+"_300x300.jpg");
		}else{
			holder.itempic.setImageUrl(bean.getString("Pic")+"_300x300.jpg");
		}
		
		// "IsTmall" equal to "1" chooses the first price label; any other value chooses the
		// second.
		if(bean.getString("IsTmall").equals("1")){
			holder.price.setText("天猫价¥"+bean.getString("Org_Price"));
		}else{
			holder.price.setText("淘宝价¥"+bean.getString("Org_Price"));
		}
		
		holder.salesnum.setText(bean.getString("Sales_num")+"人已付款");
		
		// A coupon value like "10.00" loses its last three characters to show "10元券"; other values
		// are shown whole, e.g. "10.50元券".
		if(bean.getString("Quan_price").contains(".00")){
			holder.quan.setText(bean.getString("Quan_price").substring(0, bean.getString("Quan_price").length()-3)+"元券");
		}else{
			holder.quan.setText(bean.getString("Quan_price")+"元券");
		}
		if(!TextUtils.isEmpty(bean.getString("Price"))){
			holder.quanprice.setText("券后 ¥"+bean.getString("Price"));
			Spannable sp=new SpannableString(holder.quanprice.getText());
			// The text is "券后 ¥" plus the price, so index 3 is "¥" and length+4 is the end: for
			// "19.9" the span 3..8 covers "¥19.9" in bold at 1.4 times the size.
			sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 3,  bean.getString("Price").length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(1.4f), 3, bean.getString("Price").length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.quanprice.setText(sp);
		}
		holder.view1q.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHelper.quanOnClick(activity, bean.getString("GoodsID"));
			}
		});
		
		
		// A recycled row may have hidden or shown the second cell before; it is reset here, then
		// made visible or GONE below.
		holder.view2q.setVisibility(View.INVISIBLE);
		int secondIndex=position*2+1;
		if(secondIndex<dataMap.get(flag-1).size()){
			final ModelBean bean2 =dataMap.get(flag-1).get(secondIndex);
			
			holder.view2q.setVisibility(View.VISIBLE);
			if(bean2.getString("Pic").startsWith("//")){
				holder.itempic2.setImageUrl("https:"+bean2.getString("Pic")+"_300x300.jpg");
			}else{
				holder.itempic2.setImageUrl(bean2.getString("Pic")+"_300x300.jpg");
			}
			
			holder.name2.setText(bean2.getString("Title"));
			
			if(bean2.getString("IsTmall").equals("1")){
				holder.price2.setText("天猫价¥"+bean2.getString("Org_Price"));
			}else{
				holder.price2.setText("淘宝价¥"+bean2.getString("Org_Price"));
			}
			holder.salesnum2.setText(bean2.getString("Sales_num")+"人已付款");
			
			if(bean2.getString("Quan_price").contains(".00")){
				holder.quan2.setText(bean2.getString("Quan_price").substring(0, bean2.getString("Quan_price").length()-3)+"元券");
			}else{
				holder.quan2.setText(bean2.getString("Quan_price")+"元券");
			}
			if(!TextUtils.isEmpty(bean2.getString("Price"))){
				holder.quanprice2.setText("券后 ¥"+bean2.getString("Price"));
				Spannable sp=new SpannableString(holder.quanprice2.getText());
				sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 3,  bean2.getString("Price").length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new RelativeSizeSpan(1.4f), 3, bean2.getString("Price").length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.quanprice2.setText(sp);
			}
			holder.view2q.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHelper.quanOnClick(activity, bean2.getString("GoodsID"));
				}
			});
		}else{
			// With an odd count the last item row has no second item, so the second cell takes no
			// space.
			holder.view2q.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	

	@Override
	protected View drawItemView(int flag, int position, View convertView,
			ViewGroup parent) {
		int type=getFunItemViewType(flag,position);
		// A new row builds a holder matching its type and keeps it in the tag; recycled rows reuse
		// that holder, which stays valid because rows are recycled by type.
		if (convertView == null) {
			mHolder = new ViewHolder();
			switch (type) {
			case ITEM_SMALL:
				convertView = inflater.inflate(R.layout.hotquan_item_samll,
						parent, false);
				mHolder.itempic=(SmartImageView)convertView.findViewById(R.id.itempic);
				mHolder.name=(TextView)convertView.findViewById(R.id.name);
				mHolder.quanprice = (TextView) convertView.findViewById(R.id.quanprice);
				mHolder.price=(TextView)convertView.findViewById(R.id.price);
				mHolder.salesnum=(TextView)convertView.findViewById(R.id.salesnum);
				mHolder.quan=(TextView)convertView.findViewById(R.id.quan);
				mHolder.itempic2=(SmartImageView)convertView.findViewById(R.id.itempic2);
				mHolder.name2=(TextView)convertView.findViewById(R.id.name2);
				mHolder.quanprice2 = (TextView) convertView.findViewById(R.id.quanprice2);
				mHolder.price2=(TextView)convertView.findViewById(R.id.price2);
				mHolder.salesnum2=(TextView)convertView.findViewById(R.id.salesnum2);
				mHolder.quan2=(TextView)convertView.findViewById(R.id.quan2);
				mHolder.view1q=(RelativeLayout)convertView.findViewById(R.id.view1);
				mHolder.view2q=(RelativeLayout)convertView.findViewById(R.id.view2);
				// Both cells and their picture frames get the sizes computed in init, so two cells
				// fill one screen width.
				mHolder.view1q.setLayoutParams(new LinearLayout.LayoutParams(smallPicWHq,
						smallPicWHq+smallItemHq));
				mHolder.view2q.setLayoutParams(new LinearLayout.LayoutParams(smallPicWHq,
						smallPicWHq+smallItemHq));
				mHolder.picrelayout=(RelativeLayout)convertView.findViewById(R.id.picrelayout);
				mHolder.picrelayout2=(RelativeLayout)convertView.findViewById(R.id.picrelayout2);
				mHolder.picrelayout.setLayoutParams(new RelativeLayout.LayoutParams(smallPicWHq,smallPicWHq));
				mHolder.picrelayout2.setLayoutParams(new RelativeLayout.LayoutParams(smallPicWHq, smallPicWHq));
				break;
			case ITEM_BOM:
				convertView = inflater.inflate(R.layout.list_bom_load, parent, false);
				mHolder.loading = (ImageView)convertView.findViewById(R.id.loading);
				mHolder.tx_notip = (TextView) convertView.findViewById(R.id.tx_notip);
				break;
			default:
				break;
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case ITEM_SMALL:
			return drawItemDataView(flag, mHolder, convertView, position);
		case ITEM_BOM:
			if(mHolder.tx_notip==null) break;
			// The footer reads the visible tab's noMoreData: an end message when true, an animated
			// loader otherwise.
			if(noMoreData){
				 mHolder.tx_notip.setVisibility(View.VISIBLE);
				 mHolder.loading.setVisibility(View.GONE);
				 mHolder.loading.clearAnimation();
			 }else{
				 mHolder.tx_notip.setVisibility(View.GONE);
				 mHolder.loading.setVisibility(View.VISIBLE);
			     this.loadAnim(mHolder.loading);
			 }
			break;
		}
		return convertView;
	}

	@Override
	protected int getFunViewTypeCount() {
		// Must match the two view types, ITEM_SMALL (0) and ITEM_BOM (1).
		return 2;
	}
	
	@Override
	public void viewHide() {
		
	}
	
	@Override
	public void onRefresh() {
		loadType=REFRESH;
		page=1;
		getData(null);		
	}

	/**
	 * Only one load-more can be in flight; isLoadNextData is cleared again in doCompelt. page++ is
	 * recorded in pageMap by getData.
	 */
	@Override
	public void onLoadMore() {
		if(noMoreData) return;		
		if(!isLoadNextData){
			isLoadNextData=true;
			loadType=LOADMORE;
			page++;
			getData(null);
		}
	}
	
	private void initTopView(View paopaotitle,ViewHolder viewHolder){
	}
	
	/**
	 * One class serves both row layouts; fields of the other layout stay null, which
	 * drawItemDataView and drawItemView check.
	 */
	class ViewHolder {
		ImageView loading;
		private TextView tx_notip;
		private SmartImageView itempic,itempic2; 
		RelativeLayout view1q,view2q;
		private TextView name,price,name2,salesnum,quan,quan2,quanprice;
		TextView price2,salesnum2,quanprice2;
		RelativeLayout picrelayout,picrelayout2;
	}
}
