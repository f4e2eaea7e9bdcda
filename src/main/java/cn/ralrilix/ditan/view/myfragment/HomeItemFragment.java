/*
 * Shows one home tab's rows in a RecyclerView followed by a footer row, using the list that
 * HomeFragment hands over in initData. Scrolling tells HomeFragment whether to show the
 * back-to-top button, and reaching the footer calls HomeFragment's onLoadMore. isLoadingMore
 * blocks repeated calls until initData or refreshView comes back. The footer shows either a loader
 * or a no-more note, based on hasNoMoreData, and tapping a row passes its bean to
 * ViewHelper.quanOnClick.
 */
package cn.ralrilix.ditan.view.myfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表
 */
public class HomeItemFragment extends MyBaseFragment {
    /**
     * Set from getActivity in onCreate; used to inflate rows and cast to BaseActivity when a row
     * is tapped.
     */
    Context mContext;
    /**
     * After initData this is the same list object as HomeFragment's dataMap entry, so rows
     * appended there appear after a refresh.
     */
    private List<ModelBean> list = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Stays null until onCreateView runs; initData checks it to see whether the list can be drawn
     * yet.
     */
    private View view;
    private RecyclerView mListView;
    private HomeFragment homeFragment;
    // 已请求下一页, 等数据回来(initData/refreshView)前不再请求
    private boolean isLoadingMore = false;
    /**
     * View types: ITEM_SMALL for product rows and ITEM_BOM for the single footer at position
     * list.size().
     */
    private final int ITEM_SMALL = 0;
    private final int ITEM_BOM = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    /**
     * Replaces the list and builds a new adapter. Before onCreateView has run the list is only
     * kept, and onCreateView draws it.
     */
    public void initData(HomeFragment homeFragment, List<ModelBean> list, int page) {
        this.homeFragment = homeFragment;
        this.list = list;
        // Any reply ends the pending load-more, so the next scroll to the bottom can ask again.
        isLoadingMore = false;
        if (view == null) {
            return;
        }
        // 第一页重建列表回到顶部, 之后的页追加
        if (page == 1) {
            initView();
        } else {
            refreshView();
        }
    }

    public void refreshView() {
        // Clearing the flag here re-enables load-more after an empty page or a tab switch.
        isLoadingMore = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setMoveToTop() {
        if (mListView != null) {
            // Jumps without animation; this does nothing before the view exists.
            mListView.scrollToPosition(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment, container, false);
        // Draws whatever list initData stored before the view existed.
        initView();
        return view;
    }

    /**
     * Each call builds a new adapter and layout manager, so the list starts again from the top.
     */
    private void initView() {
        mListView = (RecyclerView) view.findViewById(R.id.list_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);
        adapter = new ListAdapter();
        mListView.setAdapter(adapter);
        // 每次重建只留一个监听, 旧的还拿着换下的layoutManager
        mListView.clearOnScrollListeners();
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (homeFragment == null) {
                    return;
                }
                // The button appears once the first row has scrolled off, e.g. first visible
                // position 1 gives 1.
                homeFragment.showMoveToTop(layoutManager.findFirstVisibleItemPosition() > 0 ? 1 : 0);
                // 底部出现时加载下一页, 已到最后一页就不再请求
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && !homeFragment.hasNoMoreData() && !isLoadingMore) {
                    // The footer is the last position, e.g. 10 rows put it at 10 out of 11. The
                    // flag is set before the call because onLoadMore returns at once while another
                    // request is busy, and the flag then stays set until refreshView or initData
                    // clears it.
                    isLoadingMore = true;
                    homeFragment.onLoadMore();
                }
            }
        });
    }

    @Override
    public void fetchData() {

    }

    class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_BOM) {
                return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_bom_load, parent, false));
            }
            View v = LayoutInflater.from(mContext).inflate(R.layout.home_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the last row is the footer, so an empty list shows the footer
            // alone at position 0.
            return position == list.size() ? ITEM_BOM : ITEM_SMALL;
        }

        @Override
        public void onBindViewHolder(MyViewHolder h, int position) {
            if (getItemViewType(position) == ITEM_BOM) {
                // 最后一页显示没有更多, 否则显示加载中
                boolean isEnd = homeFragment != null && homeFragment.hasNoMoreData();
                h.tx_notip.setVisibility(isEnd ? View.VISIBLE : View.GONE);
                h.loading.setVisibility(isEnd ? View.GONE : View.VISIBLE);
                return;
            }
            final ModelBean bean = list.get(position);
            // plamtype "1" selects the first price label; any other value selects the second.
            if (bean.getString("plamtype").equals("1")) {
                h.price.setText("淘宝价 ￥" + bean.getString("fakeprice"));
            } else {
                h.price.setText("天猫价 ￥" + bean.getString("fakeprice"));
            }
            h.name.setText(bean.getString("name"));
            h.salesnum.setText(bean.getString("salesnum") + "人已付款");
            h.quanprice.setText("券后价￥" + bean.getString("qprice"));

            // Offset 4 skips the four-character prefix, so the spans cover exactly qprice, e.g.
            // "19.9" becomes bold at 1.5 times the size over indices 4 to 8.
            Spannable span = new SpannableString(h.quanprice.getText());
            span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    4, 4 + bean.getString("qprice").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(new RelativeSizeSpan(1.5f),
                    4, 4 + bean.getString("qprice").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.quanprice.setText(span);
            h.gotip.setText(bean.getString("quanreduce"));
            h.itempic.setImageUrl(bean.getString("pic"));
            h.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHelper.quanOnClick((BaseActivity) mContext, bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            // 最后一行是底部的加载提示
            return list.size() + 1;
        }

        /**
         * One holder class serves both view types; lookups that a layout lacks stay null, so
         * footer holders use only loading and tx_notip.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private TextView price;
            private TextView salesnum;
            private SmartImageView itempic;
            private TextView quantip;
            private TextView tx_notip;
            private TextView quanprice;
            private TextView gotip;
            private TextView timeinfo;
            private ImageView loading;
            private View view;
            private View icon;
            private View space;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                name = (TextView) itemView.findViewById(R.id.name);
                price = (TextView) itemView.findViewById(R.id.price);
                salesnum = (TextView) itemView.findViewById(R.id.salesnum);
                quanprice = (TextView) itemView.findViewById(R.id.quanprice);
                gotip = (TextView) itemView.findViewById(R.id.gotip);
                space = itemView.findViewById(R.id.space);
                itempic = (SmartImageView) itemView.findViewById(R.id.itempic);
                loading = (ImageView) itemView.findViewById(R.id.loading);
                tx_notip = (TextView) itemView.findViewById(R.id.tx_notip);
            }
        }
    }

}
