/*
 * Shows clipboard-search results in a dialog at the bottom of the screen. The list has a header
 * row echoing the searched text, then the given ModelBean items. init stores the text and items,
 * builds the dialog and list when none is open, then refreshes the adapter. The adapter maps
 * positions to the header, item rows shifted by one, and an optional footer. Tapping an item
 * passes the bean to ViewHelper.quanOnClick and, a second later, sets isGoTbApp and dismisses, so
 * the dismiss listener opens SearchDetailActivity with the clipboard text; closing by the quit
 * button or the close area skips that jump.
 */
package cn.ralrilix.ditan.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.activity.SearchDetailActivity;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.List;

public class ClipboardSearchPop implements XListView.IXListViewListener {
	private LinearLayout popBack;
	private LinearLayout popView;
	private ViewHolder mHolder;

	private XListView mListView;;
	private ClipboardAdapter adapter;
	private List<ModelBean> list;
	/**
	 * Pixel distance taken from 475 dp; the close animation moves the panel down by this plus 100
	 * px.
	 */
	private int moeveLength;

	private Dialog dialog;
	private BaseActivity activity;
	private boolean isLoadNextData = false;
	private boolean noMoreData = false;// 是否没有更多数据
	private boolean isClosePop = false;// pop是否已经关闭
	/**
	 * Set only by an item tap just before dismissing; the dismiss listener reads it to decide
	 * whether to open SearchDetailActivity, then clears it.
	 */
	private boolean isGoTbApp = false;// 是否可以跳转淘宝APP
	/**
	 * Guards initDailog against building a second dialog; cleared only in the dismiss listener.
	 */
	private boolean isShowDialog = false;// 是否正在打开popDialog
	private WebView popWebView;
	private ProgressBar popprogress;
	/**
	 * Row count stored by the latest getCount call; getItemViewType reads it, so it is only valid
	 * once the list has called getCount.
	 */
	private int listCount;// 要显示的内容条目
	protected LayoutInflater inflater;
	private String slipboardStr;
	private RelativeLayout dweblayout;

	public ClipboardSearchPop(BaseActivity activity) {
		this.activity = activity;
		list = new ArrayList<ModelBean>();
		moeveLength = ViewHelper.dipToPixels(this.activity, 475);
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Null or empty input returns at once, leaving any current state and dialog untouched. Paging
	 * is switched off and noMoreData forced true below, so the footer row shows the end-of-list
	 * tip instead of the spinner.
	 */
	public void init(String slipboardStr, List<ModelBean> list) {
		if (list == null || list.size() == 0)
			return;
		this.list = list;
		this.slipboardStr = slipboardStr;
		isClosePop = false;
		noMoreData = false;
		isGoTbApp = false;

		// Reuses an open dialog and its list view; mListView is only assigned inside initDailog,
		// so the dialog must be built before mListView is used below.
		if (dialog == null)
			initDailog();
		mListView.setPullLoadEnable(false);
		noMoreData = true;
		loadEnd();
	}

	/**
	 * 申请数据结束
	 */
	public void loadEnd() {
		// Ends any refresh or load-more indicator and makes the adapter recount, which recomputes
		// listCount from the current list.
		this.mListView.stopRefresh();
		this.mListView.stopLoadMore();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds and shows the dialog at most once per open: isShowDialog is set here and cleared only
	 * on dismiss, so a repeat call while open returns at once.
	 */
	public void initDailog() {
		if (isShowDialog)
			return;
		isShowDialog = true;

		dialog = ViewHelper.getDialog(activity, 0.6f, Gravity.BOTTOM, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.pop_clipboardsearch);

		int winW = GlobalData.dataBean.getWinW(activity);
		int winH = GlobalData.dataBean.getWinH(activity);
		int headerHeight = ViewHelper.dipToPixels(activity, 47);

		popView = (LinearLayout) dialog.findViewById(R.id.view);
		ViewHelper.aMoveToTop(popView, moeveLength, 400);

		View view = dialog.findViewById(R.id.closeview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(winW, winH - moeveLength
				- ViewHelper.dipToPixels(activity, 80));
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissal happens in the animation's end callback, not here, and isGoTbApp stays
				// false, so closing this way opens no search page.
				aMoveToBottom(popView, moeveLength + 100, 400);
			}
		});
		dialog.findViewById(R.id.quit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						aMoveToBottom(popView, moeveLength + 100, 400);
					}
				});

		adapter = new ClipboardAdapter();
		mListView = (XListView) dialog.findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setAdapter(adapter);
		mListView.setDivider(null);

		// Runs on every dismissal: opens SearchDetailActivity with the clipboard text only after
		// an item tap, then resets the flags and drops the dialog so the next init builds a fresh
		// one.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (isGoTbApp)// 如果是跳转
					ViewHelper.startsClearActivity(activity, slipboardStr,
							SearchDetailActivity.class);
				isGoTbApp = false;
				isShowDialog = false;
				isClosePop = true;
				dialog = null;
			}
		});
		dialog.show();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Position 0 is the header and positions 1 to list.size() are items, at list index position -
	 * 1. When there are more than three rows, the last row is a footer. For example, 2 items give
	 * 3 rows and no footer, while 5 items give 7 rows with the footer at position 6.
	 */
	private class ClipboardAdapter extends BaseAdapter {
		private final int COUPON_ITEM_SMALL = 0;
		private final int ITEM_BOM = 1;
		private final int ITEM_TOP = 2;

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return ITEM_TOP;
			}
			// The > 3 test matches getCount, which adds the footer slot only for three or more
			// items; 3 items give 5 rows with the footer at position 4.
			if (listCount > 3 && listCount - 1 == position) {
				return ITEM_BOM;
			}
			return COUPON_ITEM_SMALL;
		}

		@Override
		public int getCount() {
			if (list == null || list.size() == 0) {
				listCount = 0;
				return listCount;
			}
			// Fewer than three items get only the extra header row; three or more also get the
			// footer row.
			if (list.size() < 3) {
				listCount = list.size() + 1;
			} else {
				listCount = list.size() + 2;
			}
			return listCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final int type = getItemViewType(position);
			// The list recycles views per view type, so a recycled view carries the holder its own
			// type filled; the fields used by other types stay null.
			if (view == null) {
				mHolder = new ViewHolder();
				if (type == COUPON_ITEM_SMALL) {
					view = inflater.inflate(R.layout.home_item, parent, false);

					mHolder.name = (TextView) view.findViewById(R.id.name);
					mHolder.price = (TextView) view.findViewById(R.id.price);
					mHolder.salesnum = (TextView) view
							.findViewById(R.id.salesnum);
					mHolder.quanprice = (TextView) view
							.findViewById(R.id.quanprice);
					mHolder.gotip = (TextView) view.findViewById(R.id.gotip);
					mHolder.space = view.findViewById(R.id.space);
					mHolder.itempic = (SmartImageView) view
							.findViewById(R.id.itempic);

				} else if (type == ITEM_BOM) {
					view = inflater.inflate(R.layout.list_bom_load, parent, false);
					mHolder.loading = (ImageView) view.findViewById(R.id.loading);
					mHolder.tx_notip = (TextView) view.findViewById(R.id.tx_notip);
					view.findViewById(R.id.bglayout).setBackgroundColor(
							Color.WHITE);

				} else if (type == ITEM_TOP) {
					view = inflater.inflate(R.layout.pop_clipboard_topitem, parent, false);
					mHolder.name = (TextView) view.findViewById(R.id.name);
				}
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}
			switch (type) {
			case COUPON_ITEM_SMALL:
				// Shift past the header row to index the item list.
				position = position - 1;
				return drawSmallGoodItemView(mHolder, view, position);
			case ITEM_BOM:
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
				if (!TextUtils.isEmpty(slipboardStr)) {
					// The prefix 以下是 takes indices 0-2 and the opening quote is index 3. For the
					// text "abc" the span runs from 3 to 8, which covers both quotes and the text
					// up to the closing quote at index 7.
					mHolder.name.setText("以下是“" + slipboardStr + "”的搜索结果");
					Spannable word = new SpannableString(mHolder.name.getText());
					word.setSpan(new ForegroundColorSpan(0xFFFF6666), 3,
							5 + slipboardStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					mHolder.name.setText(word);
				}
				break;
			default:
				break;
			}
			return view;
		}
	}

	/**
	 * Binds one result row; position is already the list index. The click listener is set on every
	 * bind, so a recycled row acts on its current bean.
	 */
	private View drawSmallGoodItemView(final ViewHolder mHolder, View view,
			int position) {
		final ModelBean bean = list.get(position);
		mHolder.space.setVisibility(View.VISIBLE);
		mHolder.space.setBackgroundColor(Color.WHITE);
		// plamtype "1" picks the first price label; any other value gets the second.
		if (bean.getString("plamtype").equals("1")) {
			mHolder.price.setText("淘宝价 ￥" + bean.getString("fakeprice"));
		} else {
			mHolder.price.setText("天猫价 ￥" + bean.getString("fakeprice"));
		}
		mHolder.name.setText(bean.getString("name"));
		mHolder.salesnum.setText(bean.getString("salesnum") + "人已付款");
		mHolder.quanprice.setText("券后价￥" + bean.getString("qprice"));
		// The price follows the four-character label 券后价￥, so it starts at index 4. For qprice
		// "9.9", both spans cover 4 to 7, which bolds and enlarges just the number.
		Spannable word = new SpannableString(mHolder.quanprice.getText());
		word.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 4,
				4 + bean.getString("qprice").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word.setSpan(new RelativeSizeSpan(1.5f), 4,
				4 + bean.getString("qprice").length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHolder.quanprice.setText(word);

		mHolder.gotip.setText(bean.getString("quanreduce"));// 可省下
		mHolder.itempic.setImageUrl(bean.getString("pic"));

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				ViewHelper.quanOnClick(activity, bean);

				// After one second, the dialog is dismissed with isGoTbApp set, so the dismiss
				// listener opens SearchDetailActivity. If the dialog is already gone, nothing is
				// dismissed.
				view.postDelayed(new Runnable() {

					@Override
					public void run() {
						isGoTbApp = true;
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					}
				}, 1000);
			}
		});
		return view;
	}

	/**
	 * Translates the view down by yvalue with fill-after so it stays at its end position, then
	 * dismisses the dialog when the animation ends. A null view returns without dismissing.
	 */
	public void aMoveToBottom(View view, int yvalue, int duration) {
		if (view == null) {
			return;
		}
		view.clearAnimation();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, yvalue);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		view.setAnimation(animation);
	}

	/**
	 * Spins the view about its centre from 0 to 350 degrees every 1200 ms at constant speed,
	 * repeating until clearAnimation is called.
	 */
	protected void loadAnim(View view) {
		RotateAnimation rotate = new RotateAnimation(0, 350,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(1200);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		if (view != null)
			view.startAnimation(rotate);
	}

	/**
	 * Each view type fills only the fields its own layout uses.
	 */
	public class ViewHolder {
		TextView tx_notip;
		ImageView loading;

		/* 主界面item */
		TextView name;
		TextView title;
		TextView price;
		TextView quanprice;
		TextView salesnum;
		TextView timeinfo;
		LinearLayout fllayout;
		TextView volume;
		TextView gotip;
		View icon;
		View rankimage;
		TextView ftip;

		LinearLayout top;
		TextView topinfo;
		TextView second;

		TextView fprice2;

		View line;

		TextView quantip;

		TextView shopname;
		TextView shoptype;
		TextView nametype;

		SmartImageView pro_img;
		TextView price1;

		TextView icontype;

		SmartImageView itempic;

		View space;

	}

}
