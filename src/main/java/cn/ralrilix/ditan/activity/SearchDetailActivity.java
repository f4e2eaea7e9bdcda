/*
 * Runs a keyword search screen. Each typed edit not made by the code asks a suggestion service for
 * matches shown in s_listview, while hot and saved-history keywords appear as rows of chips. A
 * suggestion, chip, clipboard tip, search button or keyboard action all lead to doSearchData,
 * which moves the keyword to the end of the ';'-joined history kept in shared preferences and
 * requests one page of results that doSearchDetaiCompelt merges into list for the XListView.
 * viewType is shared state that decides both the row count and the row kinds: 1 for suggestions, 2
 * for results, 0 otherwise. page, loadType, isLoadNextData and noMoreData tie paging to the sort
 * buttons and pull-to-load, and clickSearch must be set before any setText that should not trigger
 * suggestions.
 */
package cn.ralrilix.ditan.activity;

import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.KeySearchBean;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseListActivity;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.ListenerFactory;
import cn.ralrilix.ditan.biz.SharePrefData;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailActivity extends BaseListActivity{
	
	
	/**
	 * Lets the anonymous listeners below pass this activity as a context without qualifying this.
	 */
	private SearchDetailActivity activity=this;

	private EditText edittext;
	private LinearLayout searchlistlayout;
	
	private View search_delet;
	private LinearLayout hotsearchlayout,history,historysearchlayout;
	private List<String> hisList=new ArrayList<String>();
	private List<String> hotList=new ArrayList<String>();
	/**
	 * lastStr holds a keyword passed in the intent and is cleared once it has been searched;
	 * historySearchStr is the saved history, each entry led by a ';'.
	 */
	private String lastStr,historySearchStr;
	private int itemHigh,spaceWidth,textHigh;
	private ListView s_listview;
	private List<KeySearchBean> keySearchList;
	private ModelAdapter keyAdapter;
	/**
	 * 0 shows neither list's rows, 1 shows suggestion rows and 2 shows result rows with a top row
	 * and a footer.
	 */
	private int viewType=0;
	private ViewHolder mHolder;
	private XListView mListView;
	private BaseAdapter adapter;
	private List<ModelBean> list;
	private TextView tiptext;
	
	@Override
	protected void init() {
		lastStr=this.getIntent().getStringExtra(ViewHelper.STRTYPE);
		historySearchStr=SharePrefData.getStrFromPref(activity, "historysearchstr");
		// Row height 41dp, chip height 26dp, and 14dp for chip padding and the gap between chips.
		itemHigh=ViewHelper.dipToPixels(activity, 41);
		textHigh=ViewHelper.dipToPixels(activity, 26);
		spaceWidth=ViewHelper.dipToPixels(activity, 14);
		keySearchList=new ArrayList<KeySearchBean>();
		list=new ArrayList<ModelBean>();
		s_listview=findView(R.id.s_listview);
		keyAdapter=new ModelAdapter();
		s_listview.setAdapter(keyAdapter);
		search_delet=findView(R.id.search_delet);
		historysearchlayout=findView(R.id.historysearchlayout);
		history=findView(R.id.history);
		hotsearchlayout=findView(R.id.hotsearchlayout);
		searchlistlayout=findView(R.id.searchlistlayout);
		// The results list only loads more at the bottom; pull-down refresh stays off.
		mListView = (XListView) findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		adapter = new ModelAdapter();
		mListView.setAdapter(adapter);
		edittext=findView(R.id.edit);
		edittext.addTextChangedListener(searchkeyWatcher);
		initTopView();
		drawHistoryView();
		// The keyboard's send action or an Enter key runs the untrimmed text as a search and
		// consumes the event; blank text is consumed without searching.
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String tmp=edittext.getText().toString();
					if(!TextUtils.isEmpty(tmp))
						doSearchData(tmp);
					return true;
				} else
					return false;
				
			}
		});
		
		tiptext=findView(R.id.tiptext);

		// A non-empty clipboard string is offered in a tip row with the prompt prefix; an empty
		// one hides the tip.
		final String clipStr=ViewHelper.checkClipboardStr(activity);
		final LinearLayout tiplayout=findView(R.id.tiplayout);
		if(TextUtils.isEmpty(clipStr)){
			tiplayout.setVisibility(View.GONE);
		}else{
			tiplayout.setVisibility(View.VISIBLE);
			tiptext.setText("猜你想搜: "+clipStr);
		}
		// Tapping the tip saves the string under CLIPBOARDSTR, puts it in the box and searches it;
		// clickSearch is not set here, so the watcher also sends a suggestion request.
		findView(R.id.tiplayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(clipStr))
					SharePrefData.saveStrToPref(activity, "CLIPBOARDSTR", clipStr);
				tiplayout.setVisibility(View.GONE);
				edittext.setText(clipStr);
				doSearchData(clipStr);
			}
		});
		// Closing the tip stores the string under the same key without searching.
		findView(R.id.tipclose).setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				tiplayout.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(clipStr))
					SharePrefData.saveStrToPref(activity, "CLIPBOARDSTR", clipStr);
			}
		});
	}
	
	/**
	 * One-shot flag: set just before a setText made by the code so afterTextChanged skips the
	 * suggestion request once and clears the flag.
	 */
	private boolean clickSearch=false;
	private void doSearchData(String tmp) {
		// Rebuilds the history without blanks or earlier copies of tmp, then appends tmp last.
		// Example: ";a;b" searched with "a" splits to "", "a", "b", keeps only "b" and saves
		// ";b;a".
		String[] tempStr=historySearchStr.split(";");
		String resultStr="";
		for (int i = 0; i < tempStr.length; i++) {
			if(!TextUtils.isEmpty(tempStr[i].trim())&&!tempStr[i].equals(tmp))
				resultStr+=";"+tempStr[i].trim();
		}
		historySearchStr=resultStr+";"+tmp;
		SharePrefData.saveStrToPref(activity, "historysearchstr", historySearchStr);
		InputData inputData=new InputData();
		// The keyword is sent percent-encoded.
		inputData.set("key", Uri.encode(tmp));
		// priceType and page come from shared state. A new keyword, sort buttons and refresh start
		// again at page 1 and replace the list; load-more increments it.
		if(!isLoadNextData){
			loadType = REFRESH;
			page = 1;
		}
		inputData.set("type", priceType);
		inputData.set("page", page);
		// Results arrive in doSearchDetaiCompelt; this also runs on each load-more, saving the
		// same keyword at the end again.
		DM.process("soresult",inputData,new ITaskListener() {
			
			@Override
			public void taskFinished(ResultData data) {
				doSearchDetaiCompelt(data);
			}
		},activity);
	}
	
	private TextView quantype01;
	private TextView quantype02;
	private TextView quantype03;
	private TextView quantype04;
	private View quanupicon,quandownicon;
	/**
	 * Wires the four sort buttons; each sets priceType, restarts at page 1, clears noMoreData and
	 * searches again when the box is not empty.
	 */
	private void initTopView(){
		quantype01=(TextView) this.findViewById(R.id.type01);
		quantype02=(TextView) this.findViewById(R.id.type02);
		quantype03=(TextView) this.findViewById(R.id.type03);
		quantype04=(TextView) this.findViewById(R.id.type04);
		quanupicon=this.findViewById(R.id.upicon);
		quandownicon=this.findViewById(R.id.downicon);
		
		quantype01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				priceClickType=2;
				priceType=0;
				selectFloatView(priceType);
				
				loadType = REFRESH;
				page = 1;
				noMoreData = false;
				String key_tmp=edittext.getText().toString();
				if(!TextUtils.isEmpty(key_tmp))
					doSearchData(key_tmp);
			}
		});
		
		quantype02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceClickType=2;
				priceType=3;
				selectFloatView(priceType);
				
				loadType = REFRESH;
				page = 1;
				noMoreData = false;
				String key_tmp=edittext.getText().toString();
				if(!TextUtils.isEmpty(key_tmp))
					doSearchData(key_tmp);
			}
		});
		
		
		quantype03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceClickType=2;
				priceType=4;
				selectFloatView(priceType);
				
				loadType = REFRESH;
				page = 1;
				noMoreData = false;
				String key_tmp=edittext.getText().toString();
				if(!TextUtils.isEmpty(key_tmp))
					doSearchData(key_tmp);
			}
		});
		
		quantype04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button alternates between type 2 and type 1 on each tap. With
				// priceClickType starting at 2 the first tap sends 2 and the next sends 1; the
				// other three buttons put priceClickType back to 2, so returning here starts at 2
				// again.
				if(priceClickType==2){
					priceType=2;
					selectFloatView(priceType);
					priceClickType=1;
				}else{
					priceType=1;
					selectFloatView(priceType);
					priceClickType=2;
				}
				
				loadType = REFRESH;
				page = 1;
				noMoreData = false;
				String key_tmp=edittext.getText().toString();
				if(!TextUtils.isEmpty(key_tmp))
					doSearchData(key_tmp);
			}
		});
	}
	/**
	 * The value sent as "type"; only 0 to 4 have a highlight in selectFloatView.
	 */
	private int priceType=0;
	private int priceClickType=2;
	private int page=1;
	/**
	 * Greys all four labels and restores both default arrow icons before highlighting the one that
	 * matches id, so exactly one label is red for 0 to 4. Type 1 swaps the down arrow and type 2
	 * the up arrow, both on the fourth button.
	 */
	public void selectFloatView(int id){
		priceType=id;
		quantype01.setTextColor(0xFF666666);
		quantype02.setTextColor(0xFF666666);
		quantype03.setTextColor(0xFF666666);
		quantype04.setTextColor(0xFF666666);
		quanupicon.setBackgroundResource(R.drawable.upicon38);
		quandownicon.setBackgroundResource(R.drawable.downsicon38);
		switch(id){
		case 0:
			quantype01.setTextColor(0xFFFF6666);
			break;
		case 3:
			quantype02.setTextColor(0xFFFF6666);
			break;
		case 4:
			quantype03.setTextColor(0xFFFF6666);
			break;
		case 1:
			quantype04.setTextColor(0xFFFF6666);
			quandownicon.setBackgroundResource(R.drawable.downicon38);
			break;
		case 2:
			quantype04.setTextColor(0xFFFF6666);
			quanupicon.setBackgroundResource(R.drawable.upsicon38);
			break;
		}
	}
	
	/**
	 * Asks the "search" service with empty input; startIndex is not used.
	 */
	protected void doGetData(int startIndex) {
		InputData inputData = new InputData();
		DM.process("search", inputData, ListenerFactory.createListener(activity), activity);
	}

	/**
	 * Fills the hot keyword rows from the ';'-joined "hotname" string; a null result or a missing
	 * "r" model changes nothing.
	 */
	@Override
	public void doCompelt(ResultData data) {
		if(data != null && data.getModel("r")!=null) {
			initHotStrList(data.getModel("r").getString("hotname"));
			hotsearchlayout.removeAllViews();
			for (int i = 0; i < hotList.size(); i++) {
				hotsearchlayout.addView(drawKeywordItemView(i,hotList.get(i)));
			}
			// A keyword passed in the intent is searched once, and lastStr is then emptied so a
			// later call does not repeat it.
			if(!TextUtils.isEmpty(lastStr)){
				doSearchData(lastStr);
				// Set before setText so filling the box with the keyword does not also request
				// suggestions.
				clickSearch=true;
				edittext.setText(lastStr);
				lastStr="";
			}
		}
	}

	/**
	 * Packs the keywords into rows, each row a ';'-joined string later drawn as chips. Length
	 * counts cap each keyword at 14 chars but include the separators already in the row, and the
	 * scan stops once four rows are stored.
	 */
	private void initHotStrList(String str) {
		hotList.clear();
		String[] tempStr=str.split(";");
		String tmp="";
		for (int i = 0; i < tempStr.length; i++) {
			String itemStr=tempStr[i];
			// A row holds at most four keywords; otherwise the next keyword joins only while the
			// row length plus its capped length stays within 17. Example: "abc" then "defgh" gives
			// 3+5=8, so the row becomes "abc;defgh" (9); "ij" gives 9+2=11 and joins as well.
			if(!TextUtils.isEmpty(tmp)){
				int sum=tmp.split(";").length;
				int len=itemStr.length()>14?14:itemStr.length();
				if(sum==4){
					hotList.add(tmp);
					tmp=itemStr;
				}else{
					// A 14-char keyword, or one joining a row already longer than 14, closes the
					// row with itself as its last chip. A keyword that does not fit moves the
					// current row into the list and starts a new one.
					if(tmp.length()+len<=17){
						if(len==14){
							hotList.add(tmp+";"+itemStr);
							tmp="";
						}else{
							if(tmp.length()<=14){
								tmp+=";"+itemStr;
							}else{
								hotList.add(tmp+";"+itemStr);
								tmp="";
							}
						}
					}else{
						hotList.add(tmp);
						tmp=itemStr;
					}
				}
			}else{
				tmp=itemStr;
			}
			// The last keyword's row is added even if empty, so an empty input gives one row
			// holding "".
			if(i==tempStr.length-1){
				hotList.add(tmp);
				break;
			}
			if(hotList.size()==4){
				break;
			}
		}
	}
	
	/**
	 * Handles a page of results and switches the screen to the result list.
	 */
	private void doSearchDetaiCompelt(ResultData data) {
		isLoadNextData = false;
		// A failed request gives back the page it asked for and stops the spinners.
		if(data == null) {
			if(loadType == LOADMORE) page--;
			loadEnd();
			return;
		}
		viewType=2;
		searchlistlayout.setVisibility(View.VISIBLE);
		s_listview.setVisibility(View.GONE);
		ModelBean model=data.getModel("r");
		// An empty page marks the end of the data and disables pull-to-load; an empty first page
		// clears the previous keyword's rows.
		if(model.getList("list") == null || model.getList("list").size() == 0) {
			noMoreData = true;
			mListView.setPullLoadEnable(false);
			if(loadType == REFRESH) list.clear();
		} else {
			mListView.setPullLoadEnable(true);
			noMoreData = false; 
			if(loadType == REFRESH) {
				list.clear();
			}
			list.addAll(model.getList("list"));
			// A page with fewer than 9 items is also taken as the last, so pull-to-load turns off
			// without another request. Example: a page of 6 is added and noMoreData becomes true.
			if(model.getList("list").size() < 9) {
				noMoreData = true;
				mListView.setPullLoadEnable(false);
			}
		}
		loadEnd();
	}

	/**
	 * Stops both list spinners and redraws only the results adapter.
	 */
	private void loadEnd() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * One holder type for every row layout; each layout fills only the fields it uses and the rest
	 * stay null.
	 */
	class ViewHolder {
		private RelativeLayout pagecontent;
		private RelativeLayout mid01;
		private SmartImageView pic01;
		private TextView info01;
		private TextView name01;
		private TextView price;
		private RelativeLayout mid02;
		private SmartImageView pic02;
		private TextView info02;
		private TextView name02;
		private TextView name;
		private RelativeLayout mid03;
		private SmartImageView pic03;
		private TextView info03;
		private TextView name03;
		private RelativeLayout mid04;
		private SmartImageView pic04;
		private TextView info04;
		private TextView name04;
		private SmartImageView banner_pic;
		private TextView timeinfo;
		private TextView salesnum;
		private TextView quantip;
		private TextView quanprice;
		private TextView gotip;
		private SmartImageView itempic;
		private ViewPager ht_galleryview;
		private TextView tx_notip;
		ImageView loading;
		View space,icon;
		LinearLayout top,pageitemlayout;
	}
	
	@Override
	protected View drawItemView(int position, View convertView,ViewGroup parent) {
		// Row kind comes from viewType and position, and a recycled view keeps the holder that was
		// built for its own kind.
		int type=getFunItemViewType(position);
		if (convertView == null) {
			mHolder=new ViewHolder();
			switch(type){
			case ITEM_CHECKEDIT:
				convertView = inflater.inflate(R.layout.keysearch_item, null);
				mHolder.name=(TextView) convertView.findViewById(R.id.info);
				break;
			case ITEM_BOM:
				convertView = inflater.inflate(R.layout.list_bom_load, parent, false);
				mHolder.loading = (ImageView)convertView.findViewById(R.id.loading);
				mHolder.tx_notip=(TextView)convertView.findViewById(R.id.tx_notip);
				break;
			case ITEM_ITEM:
				convertView =inflater.inflate(R.layout.home_item, parent,false);
				mHolder.name = (TextView) convertView.findViewById(R.id.name);
				mHolder.price = (TextView) convertView.findViewById(R.id.price);
				mHolder.salesnum = (TextView) convertView.findViewById(R.id.salesnum);
				mHolder.quanprice = (TextView) convertView.findViewById(R.id.quanprice);
				mHolder.gotip = (TextView) convertView.findViewById(R.id.gotip);
				mHolder.space = convertView.findViewById(R.id.space);
				mHolder.itempic = (SmartImageView) convertView.findViewById(R.id.itempic);
				break;
			case ITEM_TOP:
				convertView = inflater.inflate(R.layout.hotquan_topitem, parent, false);
				break;
			default:
				break;
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		switch(type){
		case ITEM_CHECKEDIT:
			// Suggestion rows map one to one onto keySearchList, with no header row.
			final KeySearchBean bean=keySearchList.get(position);
			mHolder.name.setText(""+bean.getName());
			convertView.findViewById(R.id.keyitem).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before setText so the watcher does not send a suggestion request for the
					// chosen text.
					clickSearch=true;
					edittext.setText(""+bean.getName());
					doSearchData(""+bean.getName());
				}
			});
			break;
		case ITEM_BOM:
			// Only a footer holder has tx_notip set; the check skips holders built without it.
			if(mHolder.tx_notip != null) {
				// When noMoreData is set, the footer shows the no-more tip instead of the spinner.
				if(noMoreData) {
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
		case ITEM_ITEM:
			// Position 0 is the top row, so data index is position minus 1.
			return drawItemDataView(mHolder, convertView, position-1);
		case ITEM_TOP:
			break;
		default:
			break;
		}
		return convertView;
	}
	
	private final int ITEM_CHECKEDIT=0;
	private final int ITEM_BOM=1;
	private final int ITEM_ITEM=2;
	private final int ITEM_TOP=3;
	/**
	 * Four kinds, matching the four ITEM_ constants.
	 */
	protected int getFunViewTypeCount() {
		return 4;
	}
	@Override
	protected int getFunItemViewType(int position) {
		switch(viewType){
		case 0:
			break;
		case 1:
			return ITEM_CHECKEDIT;
		case 2:
			if(listCount-1==position){
				return ITEM_BOM;
			}
			if(position==0){
				return ITEM_TOP;
			}
			return ITEM_ITEM;
		}
		return ITEM_BOM;
	}
	
	@Override
	protected int showView() {
		return R.layout.searchdetail;
	}
	@Override
	protected int getFunCount() {
		switch(viewType){
		case 0:
			break;
		case 1:
			if(keySearchList==null||keySearchList.size()==0)
				return 0;
			listCount=keySearchList.size();
			break;
		case 2:
			if(list==null||list.size()==0)
				return 0;
			// Adds two rows to the result count, one for the top row and one for the footer; an
			// empty list gives 0 rows, so neither is shown.
			listCount=list.size()+2;
			break;
		
		}
		return listCount;
	}
	
	/**
	 * Binds one result row. Any plamtype other than "1" gets the second price label.
	 */
	private View drawItemDataView(ViewHolder holder, View itemView, int position) {
		final ModelBean bean = list.get(position);
		holder.space.setVisibility(View.VISIBLE);
		if(bean.getString("plamtype").equals("1")){
			holder.price.setText("淘宝价 ￥"+bean.getString("fakeprice"));
		}else{
			holder.price.setText("天猫价 ￥"+bean.getString("fakeprice"));
		}
		holder.name.setText(bean.getString("name"));
		holder.salesnum.setText(bean.getString("salesnum")+"人已付款");
		holder.quanprice.setText("券后价￥"+bean.getString("qprice"));
		Spannable wordtoSpan =new SpannableString(holder.quanprice.getText());   
		// The prefix is 4 chars, so the price after it is bolded and enlarged 1.5 times. Example:
		// qprice "19.9" covers chars 4 to 8.
		int len=("券后价￥").length();
		wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), len,len+bean.getString("qprice").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		wordtoSpan.setSpan(new RelativeSizeSpan(1.5f), len,len+bean.getString("qprice").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		holder.quanprice.setText(wordtoSpan);
		holder.gotip.setText(bean.getString("quanreduce"));
		holder.itempic.setImageUrl(bean.getString("pic"));
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHelper.quanOnClick(activity, bean);
			}
		});
		return itemView;
	}

	protected void doSearchRequest() {
		InputData inputData=new InputData();
		inputData.set("q",searchKeyString);
		inputData.set("code", "utf-8");
		inputData.set("extras", "1");
		// Sends the trimmed text typed into the box to the suggestion service; a null result
		// leaves the current suggestions as they are.
		DM.process(inputData,"http://suggest.taobao.com/sug", new ITaskListener() {
			
			@Override
			public void taskFinished(ResultData data) {
				if(data == null) {
					return;
				}
				// The cleared list is replaced when the service returns one; otherwise viewType
				// falls back to 0 and the list stays empty.
				keySearchList.clear();
				if(data.getKeySearchList()!=null){
					viewType=1;
					keySearchList=data.getKeySearchList();
				}else{
					viewType=0;
				}
				// Either way the results layout is hidden; the suggestion list shows only when it
				// has entries.
				if(keySearchList.size()!=0){
					searchlistlayout.setVisibility(View.GONE);
					s_listview.setVisibility(View.VISIBLE);
				}else{
					searchlistlayout.setVisibility(View.GONE);
					s_listview.setVisibility(View.GONE);
				}
				keyAdapter.notifyDataSetChanged();
			}
		});
		
	}

	/**
	 * Hides the history block when the saved string is empty, then rebuilds its chip rows through
	 * the same packing used for hot keywords.
	 */
	private void drawHistoryView() {
		if(TextUtils.isEmpty(historySearchStr)){
			history.setVisibility(View.GONE);
		}else{
			history.setVisibility(View.VISIBLE);
		}
		initHistoryStrList(historySearchStr);
		historysearchlayout.removeAllViews();
		for (int i = 0; i < hisList.size(); i++) {
			historysearchlayout.addView(drawKeywordItemView(i,hisList.get(i)));
		}
	}

	/**
	 * Builds one horizontal row: a grey chip for each ';' piece, each followed by a blank spacer
	 * spaceWidth wide. The index i is not used.
	 */
	private View drawKeywordItemView(int i, String str) {
		LinearLayout linearlayout=new LinearLayout(activity);
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHigh);
		linearlayout.setLayoutParams(layoutParams);
		final String[] tmpStr=str.split(";");
		for (int j = 0; j < tmpStr.length; j++) {
			TextView tview=new TextView(activity);
			tview.setText(tmpStr[j]);
			tview.setTextColor(0xFF4F4F4F);
			tview.setBackgroundResource(R.drawable.grayiconbg);
			tview.setGravity(Gravity.CENTER);
			tview.setPadding(spaceWidth, 0, spaceWidth, 0);
			tview.setTextSize(12);
			tview.setEllipsize(TextUtils.TruncateAt.END);
			tview.setSingleLine(true);
			tview.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
			LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, textHigh);
			tview.setLayoutParams(layoutParams2);
			final String info=tmpStr[j];
			tview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A chip tap fills the box without a suggestion request and searches its text.
					clickSearch=true;
					edittext.setText(info);
					doSearchData(info);
				}
			});
			linearlayout.addView(tview);
			tview=new TextView(activity);
			tview.setLayoutParams(new LinearLayout.LayoutParams(spaceWidth, textHigh));
			linearlayout.addView(tview);
		}
		return linearlayout;
	}
	
	/**
	 * Same packing as initHotStrList, applied to history. The leading ';' gives an empty first
	 * piece that is absorbed because tmp is still empty. Rows follow the stored order, earliest
	 * first, so when the four-row limit stops the scan, the most recent keywords are the ones left
	 * out.
	 */
	private void initHistoryStrList(String str) {
		hisList.clear();
		String[] tempStr=str.split(";");
		String tmp="";
		for (int i = 0; i < tempStr.length; i++) {
			String itemStr=tempStr[i];
			if(!TextUtils.isEmpty(tmp)){
				
				int sum=tmp.split(";").length;
				int len=itemStr.length()>14?14:itemStr.length();
				if(sum==4){
					hisList.add(tmp);
					tmp=itemStr;
				}else{
					if(tmp.length()+len<=17){
						if(len==14){
							hisList.add(tmp+";"+itemStr);
							tmp="";
						}else{
							if(tmp.length()<=14){
								tmp+=";"+itemStr;
							}else{
								hisList.add(tmp+";"+itemStr);
								tmp="";
							}
						}
					}else{
						hisList.add(tmp);
						tmp=itemStr;
					}
				}
			}else{
				tmp=itemStr;
			}
			if(i==tempStr.length-1){
				hisList.add(tmp);
				break;
			}
			if(hisList.size()==4){
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Wipes the saved history and redraws the now hidden history block.
		case R.id.delet_btn:
			historySearchStr="";
			SharePrefData.saveStrToPref(activity, "historysearchstr", historySearchStr);
			drawHistoryView();
			break;
		// Unlike the keyboard action, this path trims the text before searching.
		case R.id.search_btn:
			String tmp=edittext.getText().toString().trim();
			if(!TextUtils.isEmpty(tmp)){
				doSearchData(tmp);
			}
			break;
		// Clearing the box keeps the history: the saved copy stays the one shown.
		case R.id.search_delet:
			edittext.setText("");
			list.clear();
			keySearchList.clear();
			drawHistoryView();
			searchlistlayout.setVisibility(View.GONE);
			s_listview.setVisibility(View.GONE);
			SharePrefData.saveStrToPref(activity, "historysearchstr", historySearchStr);
			break;
		}
		// Every click is also passed to the base class, including the three handled above.
		super.onClick(v);
	}
	
	private String searchKeyString;
	private TextWatcher searchkeyWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Skips exactly one change after a setText made by the code, so choosing a keyword
			// does not replace the results with suggestions.
			if(clickSearch){
				clickSearch=false;
				return;
			}
			searchKeyString=s.toString().trim();
			// An emptied box hides the clear icon, drops both lists and shows the history again.
			if(searchKeyString.length()==0){
				search_delet.setVisibility(View.GONE);
				list.clear();
				keySearchList.clear();
				drawHistoryView();
				searchlistlayout.setVisibility(View.GONE);
				s_listview.setVisibility(View.GONE);
			}else{
				search_delet.setVisibility(View.VISIBLE);
				// Every other edit sends one suggestion request.
				doSearchRequest();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while results are shown returns to the history view and consumes the key; the typed
		// text stays in the box.
		if(keyCode==KeyEvent.KEYCODE_BACK&&viewType==2){
			viewType=0;
			list.clear();
			keySearchList.clear();
			drawHistoryView();
			searchlistlayout.setVisibility(View.GONE);
			s_listview.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		loadType = REFRESH;
		page = 1;
		doSearchData(edittext.getText().toString());
	}

	@Override
	public void onLoadMore() {
		if(noMoreData) return;
		// noMoreData stops loading after the last page, and isLoadNextData keeps a single
		// load-more in flight; doSearchDetaiCompelt clears it.
		if(!isLoadNextData) {
			isLoadNextData = true;
			loadType = LOADMORE;
			// The page advances before the request, so a failed response steps it back. Example:
			// page 1 shown, load-more asks for 2, and a null result returns page to 1.
			page ++;
			doSearchData(edittext.getText().toString());
		}
	}
}
