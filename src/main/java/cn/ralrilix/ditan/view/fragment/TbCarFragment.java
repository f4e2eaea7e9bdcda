/*
 * Lists Taobao cart items for QuanHomeActivity once the user has logged in through AlibcLogin.
 * init shows the login prompt; on success, the host activity refreshes its Taobao list, and when
 * that finishes getData posts "cart/getcart" with the stored cart item id. Any load made while
 * logged out shows the login prompt instead of sending the request. doCompelt replaces or extends
 * the list, based on page and loadType, and the adapter draws one row per cart item plus a footer
 * that shows either a loading animation or a no-more tip.
 */
package cn.ralrilix.ditan.view.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.activity.QuanHomeActivity;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ListenerFactory;
import cn.ralrilix.ditan.biz.SharePrefData;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.utils.MyLog;
import cn.ralrilix.ditan.view.list.XListView;
import cn.ralrilix.ditan.views.LoadTbCartFavFinishListener;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;

import java.util.ArrayList;
import java.util.List;

public class TbCarFragment extends BaseListFragment {


    /**
     * Holds the views of one recycled row. Item rows fill the product fields, and the footer fills
     * only loading and tx_notip.
     */
    class ViewHolder {
        public TextView cityinfo;
        public TextView defprice;
        public TextView earn;
        private TextView gotip;
        View icon;
        private View isaddicon;
        private SmartImageView itempic;
        ImageView loading;
        private TextView name;
        private TextView price;
        private TextView quanprice;
        private TextView quantip;
        private View rankview;
        private TextView salesnum;
        public TextView shareinfo;
        View space;
        private TextView timeinfo;
        private TextView tx_notip;
        private View view;

        ViewHolder() {
        }
    }

    private ModelAdapter adapter;
    private QuanHomeActivity homeActivity;
    /**
     * Read from the "taobaocartid" preference and sent as "itemid". getData reads it again before
     * each request.
     */
    private String itemId;
    private ViewHolder mHolder;
    private XListView mListView;
    /**
     * The "r" model of the last response.
     */
    private ModelBean data;
    private List<ModelBean> list = new ArrayList();
    /**
     * While this is 1, the next response replaces the list instead of extending it.
     */
    private int page = 1;
    /**
     * View type ids. getFunViewTypeCount's 2 covers ITEM_SMALL and ITEM_BOM.
     */
    private final int ITEM_SMALL = 0;
    private final int ITEM_BOM = 1;
    private final int ITEM_TOP = 2;


    public TbCarFragment(Context context) {
        super(context);
    }

    public TbCarFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected void init() {
        homeActivity = (QuanHomeActivity) activity;
        itemId = SharePrefData.getStrFromPref(activity,
            "taobaocartid");
        adapter = new ModelAdapter();
        mListView = (XListView) findViewById(R.id.taobaocartlistview);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(adapter);
        // The cart is not requested here; the first load happens only after the login callback
        // succeeds.
        goTbLogin();
    }

    /**
     * 淘宝授权
     */
    private void goTbLogin() {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // On success, this logs the session fields, asks the host activity to refresh its Taobao
        // list, and loads the cart once that finishes, whatever resultCode is.
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int resultCode, String resultMsg,
                                  String data) {
                Session session = alibcLogin.getSession();
                MyLog.print("nick=" + session.nick + "        openId=" + session
                    .openId
                    + "        openSid=" + session.openSid, "avatarUrl=" + session
                    .avatarUrl);
                homeActivity
                    .refreshTaobaoList(new LoadTbCartFavFinishListener() {
                        @Override
                        public void finish(int resultCode) {
                            getData(activity);
                        }
                    });
            }

            // A failed login does nothing, so the list stays as it is until the next load attempt,
            // which shows the login prompt again.
            @Override
            public void onFailure(int resultCode, String resultMsg) {
            }
        });
    }


    /**
     * Pull refresh and pull load both end up here, with the same request.
     */
    protected void doGetData(int loadType) {
        getData(activity);
    }

    private void getData(Context context) {
        // When logged out, the request is replaced by the login prompt, and the success path calls
        // getData again.
        if (!AlibcLogin.getInstance().isLogin()) {
            goTbLogin();
            return;
        }
        itemId = SharePrefData.getStrFromPref(activity,
            "taobaocartid");
        InputData req = new InputData();
        req.set("itemid", itemId);
        DM.process("cart/getcart", req,
            ListenerFactory.createListener(this), context);
    }


    public void doCompelt(final ResultData result) {
        // The loading flag is cleared before the null check, so a new load can start even when the
        // result is null.
        isLoadNextData = false;
        if (result == null) return;
        List<ModelBean> redata = null;
        data = result.getModel("r");
        // The first page or a pull refresh replaces the old rows, and any other response appends
        // to them.
        if (page == 1 || loadType == REFRESH) {
            list.clear();
        }
        if (data.getList("list") != null
            && data.getList("list").size() != 0) {
            mListView.setPullLoadEnable(true);
            noMoreData = false;
            redata = data.getList("list");
            list.addAll(redata);
        }
        // After every non-null response, the footer ends in its no-more state and pull load is
        // turned off.
        noMoreData = true;
        mListView.setPullLoadEnable(false);
        loadEnd();
    }


    /**
     * The +1 is the footer row. An empty list shows no rows at all.
     */
    protected int getFunCount() {
        if (list == null || list.size() == 0) {
            return 0;
        }
        return list.size() + 1;
    }


    protected int showView() {
        return R.layout.home_car;
    }


    protected int getFunItemViewType(int position) {
        // Last position is the footer: it shows the no-more tip when noMoreData is set, or else
        // the loading animation.
        if (getFunCount() - 1 == position) {
            return ITEM_BOM;
        }
        return ITEM_SMALL;
    }


    protected int getFunViewTypeCount() {
        return 2;
    }


    /**
     * Binds one cart item. For example, quanreduce "5" shows "¥5", while "" or "0" hides the
     * coupon tip.
     */
    private View drawItemDataView(ViewHolder mHolder, View convertView, int position) {
        final ModelBean bean = list.get(position);
        mHolder.itempic.setImageUrl(bean.getString("pic"));
        mHolder.name.setText(bean.getString("name"));
        mHolder.price.setText(bean.getString("qprice"));
        mHolder.defprice.setText("¥" + bean.getString("fakeprice"));
        mHolder.shareinfo.setText(bean.getString("salesnum") + "人已分享");
        if (TextUtils.isEmpty(bean.getString("quanreduce"))
            || bean.getString("quanreduce").equals("0")) {
            mHolder.quantip.setVisibility(View.GONE);
        } else {
            mHolder.quantip.setVisibility(View.VISIBLE);
            mHolder.quantip.setText("¥" + bean.getString("quanreduce"));
        }
        // The listener is set on every bind, so a recycled row opens its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 优惠券点击处理
                ViewHelper.quanOnClick(activity, bean.getString("itemid"));
            }
        });
        return convertView;
    }


    protected View drawItemView(int position, View convertView, ViewGroup parent) {
        int type = getFunItemViewType(position);
        // Inflated once per view type, with the holder kept in the view's tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            switch (type) {
                case ITEM_BOM:
                    convertView = inflater.inflate(R.layout.list_bom_load, parent,
                        false);
                    mHolder.loading = (ImageView) convertView
                        .findViewById(R.id.loading);
                    mHolder.tx_notip = (TextView) convertView
                        .findViewById(R.id.tx_notip);
                    break;
                case ITEM_SMALL:
                    convertView = inflater.inflate(R.layout.shareearn_up_item,
                        parent, false);
                    mHolder.itempic = (SmartImageView) convertView
                        .findViewById(R.id.itempic);
                    mHolder.name = (TextView) convertView.findViewById(R.id.name);
                    mHolder.rankview = convertView
                        .findViewById(R.id.rankview);
                    mHolder.cityinfo = (TextView) convertView
                        .findViewById(R.id.cityinfo);
                    mHolder.price = (TextView) convertView.findViewById(R.id.price);
                    mHolder.defprice = (TextView) convertView
                        .findViewById(R.id.defprice);

                    mHolder.quantip = (TextView) convertView
                        .findViewById(R.id.quantip);
                    mHolder.shareinfo = (TextView) convertView
                        .findViewById(R.id.shareinfo);

                    // The strike-through is set once at inflation and stays across rebinds.
                    mHolder.defprice.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
                    mHolder.defprice.getPaint().setAntiAlias(true);
                    break;

            }
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case ITEM_BOM:
                // Once noMoreData is set, the spinner is stopped and hidden; otherwise the loading
                // animation runs.
                if (noMoreData) {
                    mHolder.tx_notip.setVisibility(View.VISIBLE);
                    mHolder.loading.setVisibility(View.GONE);
                    mHolder.loading.clearAnimation();

                } else {
                    mHolder.tx_notip.setVisibility(View.GONE);
                    mHolder.loading.setVisibility(View.VISIBLE);
                    loadAnim(mHolder.loading);
                }
                break;
            case ITEM_SMALL:
                convertView = drawItemDataView(mHolder, convertView, position);
                break;
        }
        return convertView;
    }

    /**
     * Setting REFRESH and page 1 makes doCompelt clear the list before adding the new rows.
     */
    public void onRefresh() {
        loadType = REFRESH;
        page = 1;
        getData(null);
    }

    /**
     * Stops both pull indicators, then redraws the list with the new rows and footer state.
     */
    private void loadEnd() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        adapter.notifyDataSetChanged();
    }

    public void viewHide() {
    }
}
