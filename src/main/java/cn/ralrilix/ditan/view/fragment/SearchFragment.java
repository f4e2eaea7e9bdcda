/*
 * Drives a search screen with four parts: a text box whose edits fetch keyword suggestions, a
 * history of past searches and a block of hot keywords shown as rows of tappable chips, and a
 * paged result list with four sort tabs. Typing calls doSearchRequest, whose reply fills
 * keySearchList and sets viewType to 1. Submitting, tapping a chip or suggestion, or choosing a
 * tab goes through doSearchData, which adds the keyword to the ';'-joined history preference and
 * requests results that doSearchDetaiCompelt shows with viewType 2. viewType is the shared state
 * that the row-count, row-type and row-drawing overrides read to decide what each list shows. Hot
 * keywords are requested by doGetData and drawn by doCompelt.
 */
package cn.ralrilix.ditan.view.fragment;

import android.content.Context;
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
import android.util.AttributeSet;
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
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.ListenerFactory;
import cn.ralrilix.ditan.biz.SharePrefData;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseListFragment {
	private int page;
	/**
	 * Pixel sizes set in init: chip row height 41dp, chip height 26dp, and 14dp used both as chip
	 * side padding and as the gap after each chip.
	 */
	private int itemHigh;
	private int textHigh;
	private int spaceWidth;
	private LinearLayout historysearchlayout;
	private LinearLayout hotsearchlayout;
	private LinearLayout history;
	private TextView quantype01;
	private TextView quantype02;
	private TextView quantype03;
	private TextView quantype04;
	private View quandownicon;
	private View quanupicon;
	private ViewHolder mHolder;
	/**
	 * 0 shows no list rows, 1 shows keySearchList suggestions, 2 shows results with a header row
	 * and a loader row; the row overrides read it on every call.
	 */
	private int viewType = 0;
	private ListView s_listview;
	private ModelAdapter keyAdapter;
	private List<KeySearchBean> keySearchList;
	private EditText edittext;
	private String historySearchStr;
	/**
	 * Chip rows, each entry a ';'-joined group of keywords built by initHistoryStrList or
	 * initHotStrList and drawn as one LinearLayout per entry.
	 */
	private List<String> hisList = new ArrayList<String>();
	private List<String> hotList = new ArrayList<String>();
	private LinearLayout searchlistlayout;// 搜索列表layout
	private XListView mListView;// 搜索列表
	/**
	 * Sort code sent as "type" with each search: 0 for the first tab, 3 for the second, 4 for the
	 * third, and 2 or 1 for the fourth tab's two directions.
	 */
	private int priceType = 0;// 价格排序
	/**
	 * Fourth-tab toggle state: 2 means the next click picks priceType 2, 1 means it picks
	 * priceType 1; clicks on the other tabs set it back to 2.
	 */
	private int priceClickType = 2;
	private BaseAdapter adapter;
	private List<ModelBean> list;// 显示优惠券的list
	private View search_delet;
	private String searchKeyString;
	/**
	 * Row type codes returned by getFunItemViewType; they run from 0 to 3, so they fit the view
	 * type count of 4.
	 */
	private final int ITEM_CHECKEDIT = 0;
	private final int ITEM_BOM = 1;
	private final int ITEM_ITEM = 2;
	private final int ITEM_TOP = 3;

	public SearchFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchFragment(Context context) {
		super(context);
	}

	@Override
	protected int showView() {
		return R.layout.home_searchdetail;
	}

	@Override
	public void viewHide() {
	}

	@Override
	protected void init() {
		// Loaded first because drawHistoryView, called at the end of init, splits this string into
		// chips.
		historySearchStr = SharePrefData.getStrFromPref(activity,
				"historysearchstr");
		itemHigh = ViewHelper.dipToPixels(activity, 41);
		textHigh = ViewHelper.dipToPixels(activity, 26);
		spaceWidth = ViewHelper.dipToPixels(activity, 14);
		keySearchList = new ArrayList<KeySearchBean>();
		list = new ArrayList<ModelBean>();
		s_listview = findView(R.id.s_listview);
		keyAdapter = new ModelAdapter();
		s_listview.setAdapter(keyAdapter);
		search_delet = findView(R.id.search_delet);
		historysearchlayout = findView(R.id.historysearchlayout);
		history = findView(R.id.history);
		hotsearchlayout = findView(R.id.hotsearchlayout);
		searchlistlayout = findView(R.id.searchlistlayout);
		mListView = (XListView) findViewById(R.id.xlistview);
		// Results only grow by pulling up to load more; pull-to-refresh is off, and this fragment
		// listens for both.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		// s_listview and mListView each get their own ModelAdapter; which rows they show depends
		// on viewType when the row overrides are called.
		adapter = new ModelAdapter();
		mListView.setAdapter(adapter);

		edittext = findView(R.id.edit);
		// The watcher has to be attached before any programmatic setText, because chip and
		// suggestion clicks rely on it to reset clickSearch.
		edittext.addTextChangedListener(searchkeyWatcher);
		initTopView();
		drawHistoryView();
		edittext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Handles both the IME send action and a hardware Enter key; the event is
						// consumed even when the text is empty, so nothing else reacts to it. A
						// hardware Enter searches on key-down only, its key-up is just consumed.
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
							String keyword = edittext.getText().toString();
							if (!TextUtils.isEmpty(keyword)
									&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
								doSearchData(keyword);
							}
							return true;
						} else {
							return false;
						}
					}
				});
		findView(R.id.search_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the editor action, the button trims the keyword, so input made only of
				// whitespace does not search.
				String keyword = edittext.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					doSearchData(keyword);
				}
			}
		});
		findView(R.id.search_delet).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edittext.setText("");
				list.clear();
				keySearchList.clear();
			drawHistoryView();
				searchlistlayout.setVisibility(View.GONE);
				s_listview.setVisibility(View.GONE);
				// 只清空输入框, 保存的搜索记录与显示的一致
				SharePrefData.saveStrToPref(activity, "historysearchstr", historySearchStr);
			}
		});
		findView(R.id.delet_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the history writes an empty string, so drawHistoryView hides the
				// history section.
				historySearchStr = "";
				SharePrefData.saveStrToPref(activity, "historysearchstr",
						historySearchStr);
				drawHistoryView();
			}
		});
	}

	private void doSearchData(String keyword) {
		// Example: history ";a;b" with keyword "a" splits into "", "a" and "b"; the blank and the
		// matching "a" are dropped, giving ";b", and then ";b;a", so the latest keyword ends up
		// last.
		String entries[] = historySearchStr.split(";");

		String currenthistorystr = "";

		// rebuild the history without blanks and without the current keyword, then append it last
		for (int i = 0; i < entries.length; i++) {
			if (TextUtils.isEmpty(entries[i].trim())) {
				continue;
			}
			if (entries[i].equals(keyword)) {
					continue;
			}
			currenthistorystr = currenthistorystr + ";" + entries[i].trim();
			
				
		}
		currenthistorystr = currenthistorystr + ";" + keyword;
		historySearchStr = currenthistorystr;
		// The history is stored before the request is sent, so the keyword is kept even if no
		// results come back.
		SharePrefData.saveStrToPref(activity, "historysearchstr",
				historySearchStr);
		InputData input = new InputData();
		// The keyword is URI-encoded and sent with the current sort code; the reply is handled by
		// doSearchDetaiCompelt.
		input.set("key", Uri.encode(keyword));
		input.set("type", priceType);
		DM.process("soresult", input, new ITaskListener() {

			@Override
			public void taskFinished(ResultData resultData) {
				doSearchDetaiCompelt(resultData);
			}
		}, activity);
	}

	private void initTopView() {
		quantype01 = (TextView) findViewById(R.id.type01);
		quantype02 = (TextView) findViewById(R.id.type02);
		quantype03 = (TextView) findViewById(R.id.type03);
		quantype04 = (TextView) findViewById(R.id.type04);
		quanupicon = findViewById(R.id.upicon);
		quandownicon = findViewById(R.id.downicon);
		quantype01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				priceClickType = 2;
				priceType = 0;
				selectFloatView(priceType);
				// loadType 2 marks a fresh search, so doSearchDetaiCompelt clears the old results
				// instead of appending; page and noMoreData are reset for the same reason.
				loadType = REFRESH;
				page = 1;
				noMoreData = false;
				
				String keyword = edittext.getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					doSearchData(keyword);
				}
			}
		});
		quantype02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				priceClickType = 2;
				priceType = 3;
				selectFloatView(priceType);
				loadType = REFRESH;
				page = 1;
				noMoreData = false;
				
				String keyword = edittext.getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					doSearchData(keyword);
				}
			}
		});
		quantype03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				priceClickType = 2;
				priceType = 4;
				selectFloatView(priceType);
				loadType = REFRESH;
				page = 1;
				noMoreData = false;
				String keyword = edittext.getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					doSearchData(keyword);
				}
			}
		});
		quantype04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// toggles between price ascending and descending
				if (priceClickType == 2) {
					// Example: the first click from state 2 picks priceType 2 with the up arrow
					// highlighted and flips the state to 1; the next click picks 1 with the down
					// arrow highlighted.
					priceType = 2;
					selectFloatView(priceType);
					priceClickType = 1;
				} else {
					priceType = 1;
					selectFloatView(priceType);
					priceClickType = 2;
				}
				loadType = REFRESH;
				page = 1;
				noMoreData = false;
				String keyword = edittext.getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					doSearchData(keyword);
				}
			}
		});
	}

	/**
	 * Sets all four tabs to gray and both arrows to their default images, then highlights the tab
	 * for the code: 0, 3 and 4 light tabs one to three, while 1 and 2 light the fourth tab plus
	 * its down or up arrow. A code outside 0 to 4 leaves everything gray. The code is also stored
	 * in priceType.
	 */
	public void selectFloatView(int index) {
		priceType = index;
		quantype01.setTextColor(0xff666666);
		quantype02.setTextColor(0xff666666);
		quantype03.setTextColor(0xff666666);
		quantype04.setTextColor(0xff666666);
		quanupicon.setBackgroundResource(R.drawable.upicon38);
		quandownicon.setBackgroundResource(R.drawable.downsicon38);
		switch (index) {
		case 0:
			quantype01.setTextColor(0xffff6666);
			break;
		case 1:
			quantype04.setTextColor(0xffff6666);
			quandownicon.setBackgroundResource(R.drawable.downicon38);
			break;
		case 2:
			quantype04.setTextColor(0xffff6666);
			quanupicon.setBackgroundResource(R.drawable.upsicon38);
			break;
		case 3:
			quantype02.setTextColor(0xffff6666);
			break;
		case 4:
			quantype03.setTextColor(0xffff6666);
			break;
		}
	}

	@Override
	protected void doGetData(int type) {

		// Requests the hot keyword data with an empty input whatever the type is, passing a
		// listener built for this fragment.
		InputData input = new InputData();
		DM.process("search", input,
				ListenerFactory.createListener(this), activity);
	}

	@Override
	public void doCompelt(ResultData resultData) {
		if (resultData == null) {
			return;
		}
		// Takes the hot keyword string from the "hotname" field of the "r" model, regroups it into
		// chip rows and rebuilds the hot keyword block from scratch.
		ModelBean modelBean = resultData.getModel("r");
		if (modelBean != null) {
			initHotStrList(modelBean.getString("hotname"));
			hotsearchlayout.removeAllViews();
			for (int i = 0; i < hotList.size(); i++) {
				hotsearchlayout.addView(drawKeywordItemView(i, hotList.get(i)));
			}
		}
	}

	// groups the keywords into at most 4 rows, each row a ";"-joined string
	private void initHotStrList(String hotStr) {
		// Rules for each keyword, where the row length includes its ';' separators and a keyword
		// counts as at most 14 characters: a row that already holds 4 words is stored and the
		// keyword starts a new row; if row length plus keyword exceeds 17, the same happens; a
		// 14-character keyword, or any keyword joining a row already over 14 characters, is
		// appended and closes the row.
		hotList.clear();
		String keywords[] = hotStr.split(";");
		String row = "";
		for (int i = 0; i < keywords.length; i++) {
			String keyword = keywords[i];
			if (!TextUtils.isEmpty(row)) {
				// Example: row "abcdefghij" (10 chars) plus an 8-character keyword gives 18 > 17,
				// so the row is stored and the keyword opens the next row; a 5-character keyword
				// gives 15 and is appended.
				int rowWordCount = row.split(";").length;
				int keywordLength = keyword.length() > 14 ? 14 : keyword.length();
				if (rowWordCount == 4) {
					hotList.add(row);
					row = keyword;
				} else {
					if (row.length() + keywordLength > 17) {
						hotList.add(row);
						row = keyword;
					} else {
						if (keywordLength == 14) {
							row += ";" + keyword;
							hotList.add(row);
							row = "";
						} else {
							if (row.length() > 14) {
								row += ";" + keyword;
								hotList.add(row);
								row = "";
							} else {
								row += ";" + keyword;
							}
						}
					}
				}
			} else {
				row = keyword;
			}
			// Reaching the last keyword adds the current row; before that, the loop stops as soon
			// as four rows are stored, and the remaining keywords are dropped.
			if (i == keywords.length - 1) {
				hotList.add(row);
				break;
			} else {
				if (hotList.size() == 4) {
					break;
				}
			}
		}
	}

	private void doSearchDetaiCompelt(ResultData resultData) {
		// 没有结果模型(如出错的回复)和没有回复一样, 界面不变
		if (resultData == null || resultData.getModel("r") == null) {
			return;
		}
		// Showing results switches viewType to 2 and hides the suggestion list.
		viewType = 2;
		searchlistlayout.setVisibility(View.VISIBLE);
		s_listview.setVisibility(View.GONE);

		ModelBean bean = resultData.getModel("r");
		if (bean.getList("list") == null || bean.getList("list").size() == 0) {
			noMoreData = true;
			noMoreData = true;
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
			noMoreData = false;
			// A tab click sets REFRESH, so the old results are replaced; in other cases the new
			// page is appended.
			if (loadType == REFRESH) {
				list.clear();
			}

			list.addAll(bean.getList("list"));
			// A page with fewer than 9 items is treated as the last one, so the loader row shows
			// the end tip and load-more is switched off.
			if (bean.getList("list").size() < 9) {
				noMoreData = true;
				mListView.setPullLoadEnable(false);
			}

		}

		// Runs for empty and non-empty pages alike, so both pull indicators always stop once a
		// result model arrives.
		loadEnd();
	}

	private void loadEnd() {

		mListView.stopRefresh();
		mListView.stopLoadMore();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getFunCount() {
		// Example: 9 results give 11 rows, with position 0 the header, 1 to 9 the items and 10 the
		// loader; an empty result list gives 0 rows, so neither header nor loader shows. viewType
		// 0 also gives 0.
		int count = 0;
		if (viewType == 1) {
			if (keySearchList == null || keySearchList.size() == 0) {
				count = 0;
			} else {
				count = keySearchList.size();
			}
		} else if (viewType == 2) {
			if (list == null || list.size() == 0) {
				count = 0;
			} else {
				count = list.size() + 2;
			}
		}
		return count;
	}

	@Override
	protected int getFunItemViewType(int position) {
		// viewType 0 and 1 give one type for every position; only viewType 2 mixes header, items
		// and loader.
		int type = ITEM_BOM;
		switch (viewType) {
		case 0:
			type = ITEM_BOM;
			break;
		case 1:
			type = ITEM_CHECKEDIT;
			break;
		case 2:
			if (getFunCount() - 1 == position) {
				type = ITEM_BOM;
			} else {
				if (position == 0) {
					type = ITEM_TOP;
				} else {
					type = ITEM_ITEM;
				}
			}
			break;
		}
		return type;
	}

	@Override
	protected int getFunViewTypeCount() {
		// Has to cover every code getFunItemViewType returns, which runs from 0 to 3.
		return 4;
	}

	@Override
	protected View drawItemView(int position, View convertView, ViewGroup parent) {

		int type = getFunItemViewType(position);
		// A holder is created only together with a new view, and which holder fields get set
		// depends on the row type; the list hands a recycled view back only for a row of the same
		// type.
		if (convertView == null) {
			mHolder = new ViewHolder();
			switch (type) {
			case ITEM_CHECKEDIT:
				convertView = inflater.inflate(R.layout.keysearch_item, null);
				mHolder.name = (TextView) convertView
						.findViewById(R.id.info);
				break;
			case ITEM_BOM:
				convertView = inflater.inflate(R.layout.list_bom_load, parent,
						false);
				mHolder.loading = (ImageView) convertView
						.findViewById(R.id.loading);
				mHolder.tx_notip = (TextView) convertView
						.findViewById(R.id.tx_notip);
				break;
			case ITEM_ITEM:
				convertView = inflater.inflate(R.layout.home_item, parent,
						false);
				mHolder.name = (TextView) convertView.findViewById(R.id.name);
				mHolder.price = (TextView) convertView.findViewById(R.id.price);
				mHolder.salesnum = (TextView) convertView
						.findViewById(R.id.salesnum);
				mHolder.quanprice = (TextView) convertView
						.findViewById(R.id.quanprice);
				mHolder.gotip = (TextView) convertView.findViewById(R.id.gotip);
				mHolder.space = convertView.findViewById(R.id.space);
				mHolder.itempic = (SmartImageView) convertView
						.findViewById(R.id.itempic);
				break;
			
			case ITEM_TOP:
				convertView = inflater.inflate(R.layout.hotquan_topitem, parent,
						false);
				break;
			
			}
			
		

			// The header row stores a holder with none of its fields set.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case ITEM_ITEM:
			// Item rows are shifted by one because position 0 is the header.
			return drawItemDataView(mHolder, convertView, position - 1);
		case ITEM_BOM:
			// The loader row shows the end tip when noMoreData is set, and otherwise the spinning
			// loading image.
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
		case ITEM_CHECKEDIT:
			// The click sets clickSearch before setText so the watcher skips one suggestion fetch,
			// and then searches the suggestion directly.
			final KeySearchBean suggestion = keySearchList.get(position);
			mHolder.name.setText("" + suggestion.getName());
			convertView.findViewById(R.id.keyitem).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							clickSearch = true;
							edittext.setText("" + suggestion.getName());
							doSearchData("" + suggestion.getName());
						}
					});
			break;

		default:
			break;
		}

		return convertView;
	}

	private View drawItemDataView(ViewHolder holder, View convertView,
			int position) {
		// A "plamtype" of "1" selects the first price label and any other value the second, both
		// followed by "fakeprice".
		final ModelBean bean = list.get(position);
		
		holder.space.setVisibility(View.VISIBLE);

		
		if(bean.getString("plamtype").equals("1")){
			holder.price.setText("淘宝价"+" ￥"+bean.getString("fakeprice"));
		}else{
			holder.price.setText("天猫价"+" ￥"+bean.getString("fakeprice"));
		}
		
		holder.name.setText(bean.getString("name"));
		holder.salesnum.setText(bean.getString("salesnum") + "人已付款");
		holder.quanprice
				.setText("券后价￥"
						+ bean.getString("qprice"));
		// The prefix "券后价￥" is 4 characters long, so the bold span at 1.5 times the size starts at
		// index 4 and covers exactly the qprice text; for "9.9" it spans 4 to 7.
		Spannable spannable = new SpannableString(holder.quanprice.getText());
		spannable.setSpan(	new StyleSpan(Typeface.BOLD), 4,
				4 + bean.getString("qprice").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new RelativeSizeSpan(1.5f), 4,4 + bean.getString("qprice").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.quanprice.setText(spannable);
		
		
		holder.gotip.setText(bean.getString("quanreduce"));
		holder.itempic.setImageUrl(bean.getString("pic"));
		// The click handler is replaced on every bind, so a recycled view opens the bean now at
		// its position.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHelper.quanOnClick(activity, bean);
			}
		});
		return convertView;
	}

	protected void doSearchRequest() {
		InputData input = new InputData();
		// Sends the trimmed box text as "q" to a remote suggestion endpoint, with "code" set to
		// utf-8 and "extras" set to 1.
		input.set("q", searchKeyString);
		input.set("code", "utf-8");
		input.set("extras", "1");
		DM.process(input,
				"http://suggest.taobao.com/sug", new ITaskListener() {

					@Override
					public void taskFinished(ResultData resultData) {
						// A null reply leaves the old suggestions and view state unchanged;
						// otherwise the list is replaced by the reply's list, or left empty with
						// viewType 0 when the reply has none.
						if (resultData == null) {
							return;
						}
						keySearchList.clear();
						if (resultData.getKeySearchList() != null) {
							viewType = 1;
							keySearchList = resultData.getKeySearchList();
						} else {
							viewType = 0;
						}

						// In both branches the result area is hidden; the suggestion list appears
						// only when there is at least one suggestion.
						if (keySearchList.size() == 0) {
							searchlistlayout.setVisibility(View.GONE);
							s_listview.setVisibility(View.GONE);
						} else {
							searchlistlayout.setVisibility(View.GONE);
							s_listview.setVisibility(View.VISIBLE);
						}
						keyAdapter.notifyDataSetChanged();

					}
				});
	}

	/**
	 * Set just before a programmatic setText from a chip or suggestion click; afterTextChanged
	 * clears it and skips that one change, so no suggestion fetch runs for it.
	 */
	private boolean clickSearch = false;
	private TextWatcher searchkeyWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (clickSearch) {
				clickSearch = false;
				return;
			}
			searchKeyString = s.toString().trim();
			// Empty text returns to the history view: the clear icon is hidden, both lists are
			// emptied and both list areas are hidden.
			if (searchKeyString.length() == 0) {
				search_delet.setVisibility(View.GONE);
				list.clear();
				keySearchList.clear();
				drawHistoryView();
			searchlistlayout.setVisibility(View.GONE);
				s_listview.setVisibility(View.GONE);
			} else {
				search_delet.setVisibility(View.VISIBLE);
				doSearchRequest();
			}
		}
	};

	private void drawHistoryView() {
		// The section is hidden only when the string is empty; the chips are rebuilt from scratch
		// on each call.
		if (TextUtils.isEmpty(historySearchStr)) {
			history.setVisibility(View.GONE);
		} else {
			history.setVisibility(View.VISIBLE);
		}
		initHistoryStrList(historySearchStr);
		historysearchlayout.removeAllViews();
		for (int i = 0; i < hisList.size(); i++) {
			historysearchlayout.addView(drawKeywordItemView(i, hisList.get(i)));
		}
	}

	private View drawKeywordItemView(int index, String item) {
		// One horizontal row itemHigh tall; each ';'-separated word becomes a gray chip textHigh
		// tall, followed by a spaceWidth gap, including after the last chip.
		LinearLayout line = new LinearLayout(activity);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, itemHigh));
		String words[] = item.split(";");
		for (int i = 0; i < words.length; i++) {
			TextView kTextView = new TextView(activity);
			kTextView.setText(words[i]);
			kTextView.setTextColor(0xff4f4f4f);
			kTextView.setBackgroundResource(R.drawable.grayiconbg);
			kTextView.setGravity(Gravity.CENTER);
			kTextView.setPadding(spaceWidth, 0, spaceWidth, 0);
			kTextView.setTextSize(12);
			kTextView.setEllipsize(TextUtils.TruncateAt.END);
			kTextView.setSingleLine(true);
			kTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					14) });
			kTextView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, textHigh));
			// The click searches the full word held in info.
			final String info = words[i];
			kTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickSearch = true;
					edittext.setText(info);
					doSearchData(info);
				}
			});
			line.addView(kTextView);

			TextView space = new TextView(activity);
			space.setLayoutParams(new LinearLayout.LayoutParams(spaceWidth,
					textHigh));
			line.addView(space);
		}

		return line;
	}

	// groups the keywords into at most 4 rows, each row a ";"-joined string
	private void initHistoryStrList(String hisStrs) {
		// Uses the same grouping rules as initHotStrList. A leading ';' in the stored history
		// yields an empty first word, which is absorbed because an empty row simply takes the next
		// keyword.
		hisList.clear();
		String keywords[] = hisStrs.split(";");
		String row = "";
		for (int i = 0; i < keywords.length; i++) {
			String keyword = keywords[i];
			if (!TextUtils.isEmpty(row)) {
				int rowWordCount = row.split(";").length;
				int keywordLength = keyword.length() > 14 ? 14 : keyword.length();
				if (rowWordCount == 4) {
					hisList.add(row);
					row = keyword;
				} else {
					if (row.length() + keywordLength > 17) {
						hisList.add(row);
						row = keyword;
					} else {
						if (keywordLength == 14) {
							row += ";" + keyword;
							hisList.add(row);
							row = "";
						} else {
							if (row.length() > 14) {
								row += ";" + keyword;
								hisList.add(row);
								row = "";
							} else {
								row += ";" + keyword;

							}
						}

					}

				}
			} else {
				row = keyword;
			}
			if (i == keywords.length - 1) {
				hisList.add(row);
				break;
			} else {
				if (hisList.size() == 4) {
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while results are shown returns to the history view and consumes the key; in every
		// other state the key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && viewType == 2) {
			viewType = 0;
			list.clear();
			keySearchList.clear();
		drawHistoryView();
			searchlistlayout.setVisibility(View.GONE);
			s_listview.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the views of one row; only the fields set for that row type's layout are non-null, and
	 * the rest stay null.
	 */
	class ViewHolder {
		LinearLayout top;
		View icon;
		LinearLayout pageitemlayout;
		private RelativeLayout pagecontent;
		private TextView tx_notip;
		private TextView name01;
		private TextView info01;
		private TextView name02;
		private TextView info02;
		private TextView name03;
		private TextView info03;
		private TextView name04;
		private TextView info04;
		private SmartImageView banner_pic;
		private RelativeLayout mid01;
		private RelativeLayout mid02;
		private RelativeLayout mid03;
		private RelativeLayout mid04;
		private SmartImageView pic01;
		private SmartImageView pic02;
		private SmartImageView pic03;
		private SmartImageView pic04;
		private ViewPager ht_galleryview;
		private TextView timeinfo;
		private TextView quantip;
		ImageView loading;
		private TextView name;
		private TextView price;
		private TextView salesnum;
		private TextView quanprice;
		private TextView gotip;
		View space;
		private SmartImageView itempic;
	}
}
