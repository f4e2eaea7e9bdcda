package cn.ralrilix.ditan.view.fragment;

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
import cn.ralrilix.ditan.view.myfragment.MyBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表
 */
public class HomeItemFragment extends MyBaseFragment {
    /**
     * One category's list page. It shows items as rows with a platform price, a post-coupon price
     * and a sales count.
     */
    Context mContext;
    private List<ModelBean> list = new ArrayList<>();
    private ListAdapter adapter;
    private View view;
    private RecyclerView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    /**
     * Replaces the list and builds a new adapter. This needs onCreateView to have run first,
     * because initView reads the inflated view.
     */
    public void initData(List<ModelBean> list) {
        this.list = list;
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment, container, false);
        initView();
        return view;
    }

    /**
     * Creates a new layout manager and adapter on every call, so each data change rebuilds the
     * list instead of notifying it.
     */
    private void initView() {
        mListView = (RecyclerView) view.findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ListAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    public void fetchData() {

    }

    class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.home_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder h, int position) {
            final ModelBean bean = list.get(position);
            // "1" shows the Taobao price label, and any other value shows the Tmall label. A
            // missing plamtype would throw here.
            if (bean.getString("plamtype").equals("1")) {
                h.price.setText("淘宝价 ￥" + bean.getString("fakeprice"));
            } else {
                h.price.setText("天猫价 ￥" + bean.getString("fakeprice"));
            }
            h.name.setText(bean.getString("name"));
            h.salesnum.setText(bean.getString("salesnum") + "人已付款");
            h.quanprice.setText("券后价￥" + bean.getString("qprice"));

            // The bold, 1.5x style covers just the price digits. They start at index 4, after the
            // 4-character "券后价￥" prefix. For example, qprice "9.9" styles characters 4 to 7.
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
            return list.size();
        }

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
            }
        }
    }

}
