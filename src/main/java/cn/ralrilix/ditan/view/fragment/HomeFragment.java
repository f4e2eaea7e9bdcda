/*
 * Drives the home screen: each reply to the "home" request fills the banner pager, the round
 * category grid, the category tabs and one tab's list page. getData stores the tab's page in
 * pageMap, sends p and type through DM.process, and sets isLoadNextData, which onRefresh and
 * onLoadMore test before sending. While doCompelt handles a reply, viewPosition and page are set
 * back to the tab and page that sent the request, so the rows land in that tab's dataMap list and
 * HomeItemFragment. The banner and the tabs are built only from the first reply that carries them.
 * A PageCountDown advances the banner every 3 s until doDestory cancels it.
 */
package cn.ralrilix.ditan.view.fragment;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.activity.SearchDetailActivity;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;
import cn.ralrilix.ditan.view.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen with a looping banner, a category grid and one list page per category tab. Lists,
 * page numbers and "no more data" flags are kept per tab, keyed by tab index in dataMap, pageMap
 * and noMoreMap, and all three are filled together in initTitleData.
 */
public class HomeFragment extends BaseListFragment {
    private List<ModelAdapter> adapterList;//adapter集合
    private List<XListView> xlistList; //listview集合
    private List<ModelBean> nameList;//name列表
    private SparseArray<List<ModelBean>> dataMap;//数据存放
    /**
     * Keyed by the banner pager's hashCode, so rebuilding the banner cancels the old timer and
     * replaces it rather than starting a second one.
     */
    private SparseArray<CountDownTimer> countDownCounters;//倒计时对象
    private SparseIntArray pageMap;//页码存放
    private SparseBooleanArray noMoreMap;//存放是否没有更多数据
    private MyGridAdapter gridAdapter;
    private RefreshLayout swipeLayout;
    private AppBarLayout app_bar_layout;
    private List<ModelBean> yuanList;
    private GridView gridview;
    private RelativeLayout pagecontent;
    private LinearLayout pageitemlayout;
    private View topview;
    private ViewPager ht_galleryview;
    private List<ModelBean> diyList;
    /**
     * Number of distinct banners; the pager holds 30 times this many pages, and page i shows
     * banner i % bannerlistSize.
     */
    private int bannerlistSize;
    private ModelBean data;
    private int nameSize;//list name的size
    private ViewPager homeviewpage;
    /**
     * Index of the selected tab and the key into dataMap, pageMap, noMoreMap and mFragments;
     * getData's callback changes it only while a reply is handled.
     */
    private int viewPosition = 0;
    private TabLayout shareearn_tablayout;
    /**
     * Page of the request being built or handled; pages start at 1, and page 1 replaces the tab's
     * rows instead of appending to them.
     */
    private int page = 1;
    private List<Integer> moveLengthList;
    /**
     * Set once the app bar has been pushed up more than 50 px and never reset here; from then on
     * every tab selection collapses the app bar.
     */
    private boolean isExpanded = false;
    /**
     * Indicator dot size in pixels, 12 dp wide by 2 dp high, set in init.
     */
    private int pointW = 0;
    private int pointH = 0;
    /**
     * When set, the banner timer skips one tick and clears it again.
     */
    private boolean isStopNext = false;
    /**
     * 是否已经请求完标题栏
     */
    private boolean isInitTop = false;

    /**
     * One list page per tab, index-aligned with nameList and dataMap; filled by initTitleData on
     * the first reply.
     */
    private List<cn.ralrilix.ditan.view.myfragment.HomeItemFragment> mFragments = new ArrayList<>();
    /**
     * pageView集合
     */
    protected List<View> bannerPageListView = new ArrayList<>();
    /**
     * Id of the selected tab's typelist entry, sent as the type parameter; it stays null until
     * basePageSelected sets it.
     */
    private String cateType;
    private int bannerHigh;

    @Override
    public void onRefresh() {
        // Drops a pull-to-refresh that arrives while a request is still pending. getData sets the
        // flag for every request, and doCompelt clears it when the reply arrives.
        if (isLoadNextData) {
            return;
        }
        isLoadNextData = true;
        page = 1;
        getData(null);

    }

    @Override
    public void onLoadMore() {
        if (isLoadNextData) {
            return;
        }
        isLoadNextData = true;
        // Continues from the selected tab's stored page: a tab at page 2 asks for page 3, and
        // getData writes 3 back to pageMap before the reply arrives.
        page = pageMap.get(viewPosition);
        page++;
        getData(null);

    }

    /**
     * 是否展示回车顶按钮
     * @param type 0->隐藏、1->显示
     */
    public void showMoveToTop(int type) {
        if (type == 1) {
            topview.setVisibility(View.VISIBLE);
        } else {
            topview.setVisibility(View.GONE);
        }
    }

    public HomeFragment(Context context) {
        super(context);
    }

    public HomeFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int showView() {
        return R.layout.home_home;
    }

    @Override
    public void viewHide() {

    }


    @Override
    protected void init() {
        // The banner is 36.7% as high as the window is wide, e.g. 1080 px gives 396 px.
        bannerHigh = (int) (winW * 0.367);
        pointW = ViewHelper.dipToPixels(activity, 12);
        pointH = ViewHelper.dipToPixels(activity, 2);
        countDownCounters = new SparseArray<>();
        pageMap = new SparseIntArray();
        noMoreMap = new SparseBooleanArray();
        dataMap = new SparseArray<>();
        diyList = new ArrayList<>();
        adapterList = new ArrayList<>();
        nameList = new ArrayList<>();
        xlistList = new ArrayList<>();
        moveLengthList = new ArrayList<>();
        yuanList = new ArrayList<>();
        topview = findViewById(R.id.topview);
        swipeLayout = (RefreshLayout) findViewById(R.id.swipeLayout);
        app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        gridview = (GridView) findViewById(R.id.gridview);
        gridAdapter = new MyGridAdapter();
        gridview.setAdapter(gridAdapter);
        LinearLayout homesearchlayoutbgicon = findView(R.id.homesearchlayoutbgicon);
        ht_galleryview = (ViewPager) findViewById(R.id.ht_galleryview);
        pageitemlayout = (LinearLayout) findViewById(R.id.pageitemlayout);
        pagecontent = (RelativeLayout) findViewById(R.id.pagecontent);
        homeviewpage = (ViewPager) findViewById(R.id.homeviewpage);
        // initTitleData raises this to the tab count once the tabs exist.
        homeviewpage.setOffscreenPageLimit(2);
        shareearn_tablayout = (TabLayout) findViewById(R.id.shareearn_tablayout);
        homesearchlayoutbgicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHelper.startsActivity(activity, SearchDetailActivity.class);
            }
        });
        swipeLayout.setHeadHigh(ViewHelper.dipToPixels(activity, 40));
        swipeLayout.setRefreshListener(this);
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 only when the app bar is fully expanded and goes negative as it
                // scrolls away, so pull-to-refresh is possible only with the header fully shown.
                if (i >= 0) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }
                if (-i > 50) {
                    isExpanded = true;
                }
            }
        });
        topview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the app bar has moved: it restores offset 0, hides the button and
                // scrolls the current tab's list to its first row.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) app_bar_layout.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if (behavior != null && behavior instanceof AppBarLayout.Behavior) {
                    AppBarLayout.Behavior headerBehavior = (AppBarLayout.Behavior) behavior;
                    if (headerBehavior.getTopAndBottomOffset() != 0) {
                        headerBehavior.setTopAndBottomOffset(0);
                        topview.setVisibility(View.GONE);
                        mFragments.get(viewPosition).setMoveToTop();
                    }
                }
            }
        });
    }

    @Override
    protected void doGetData(int type) {
        // 每次显示都从第一页重新取, 不把当前页再追加一遍
        page = 1;
        // Hands the activity to DM.process as its last argument, where refresh and load-more hand
        // over null.
        getData(activity);
    }

    private void getData(Context loading) {
        // The flag is set here without being tested, so onRefresh and onLoadMore test it first;
        // basePageSelected calls in regardless.
        isLoadNextData = true;
        if (pageMap == null) {
            return;
        }
        // Saved before sending, so basePageSelected and onLoadMore pick up this page even if the
        // tab changes while the request is pending.
        pageMap.put(viewPosition, page);//存储当前模块的页码
        //设置请求参数
        InputData data = new InputData();
        data.set("p", page);
        data.set("type", cateType);
        // 回复按发出请求时的tab和页码处理, 期间切换了tab也只填那个tab, 之后换回当前tab
        final int tab = viewPosition;
        final int tabPage = page;
        DM.process("home", data, new ITaskListener() {
            @Override
            public void taskFinished(ResultData resultData) {
                // Restoring in finally keeps the user's current tab and page even if doCompelt
                // throws.
                int shown = viewPosition;
                int shownPage = page;
                viewPosition = tab;
                page = tabPage;
                try {
                    doCompelt(resultData);
                } finally {
                    viewPosition = shown;
                    page = shownPage;
                }
                // 当前tab在等待期间被挡下的加载更多可以再来
                if (tab != shown) {
                    mFragments.get(shown).refreshView();
                }
            }
        }, loading);
    }

    @Override
    public void doCompelt(ResultData resultData) {
        // The spinner and the busy flag are released before the null check, so a failed request
        // does not leave refresh and load-more blocked.
        swipeLayout.refreshComplete();
        isLoadNextData = false;
        if (resultData == null) {
            return;
        }
        // The rest of the reply is read from the model under "r".
        data = resultData.getModel("r");

        //初始化banner数据
        initBannerData();
        //初始化钻石数据
        if (data.getList("diy") != null) {
            if (data.getList("diy").size() != 0) {
                diyList = data.getList("diy");
            }
        }
        //初始化圆形数据
        if (data.getList("yuan") != null) {
            if (data.getList("yuan").size() != 0) {
                yuanList = data.getList("yuan");
                gridAdapter.notifyDataSetChanged();
            }
        }
        //初始化top数据
        initTitleData();
        if (page == 1) {
            //清空当前selsetion的数据
            dataMap.get(viewPosition).clear();
            noMoreMap.put(viewPosition, false);//重置
        }
        if (data.getList("list") != null && data.getList("list").size() != 0) {
            List<ModelBean> tem = data.getList("list");
            // A page with fewer than 10 rows counts as the last one, e.g. 7 rows set the flag; a
            // full 10 keeps loading on, and a later empty page then ends it.
            if (tem.size() < 10) {
                noMoreMap.put(viewPosition, true);
            }
            dataMap.get(viewPosition).addAll(tem);
            // The fragment gets the same list object that dataMap holds, so the clear and addAll
            // above change what it shows; page tells it whether to rebuild or just refresh.
            mFragments.get(viewPosition).initData(this, dataMap.get(viewPosition), page);
        } else {
            //说明这个是空的
            noMoreMap.put(viewPosition, true);
            // refreshView lets the footer redraw as "no more" and ends the fragment's pending
            // load-more.
            mFragments.get(viewPosition).refreshView();
        }
    }

    /**
     * 初始化banner数据
     */
    private void initBannerData() {
        // Built once, so later replies keep the first banner set.
        if (bannerPageListView.size() != 0) {
            return;
        }
        List<ModelBean> bannerdata = data.getList("bannerlist");
        if (bannerdata == null) {
            return;
        }
        if (bannerdata.size() == 0) {
            return;
        }
        bannerlistSize = bannerdata.size();//
        // Thirty copies leave room to swipe both ways, e.g. 3 banners become 90 pages, and page i
        // shows banner i % 3.
        for (int i = 0; i < bannerlistSize * 30; i++) {
            final ModelBean bean = bannerdata.get(i % bannerlistSize);
            View view = inflater.inflate(R.layout.lay1, null);
            SmartImageView imageView = (SmartImageView) view
                    .findViewById(R.id.banner_pic);
            imageView
                    .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, bannerHigh));
            imageView.setImageUrl(bean.getString("pic"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBannerClick(bean);
                    // The click is also reported through daDianOnClick with "003" placed in front
                    // of the banner id.
                    HomeFragment.this.daDianOnClick("003" + bean.getString("id"));
                }
            });
            bannerPageListView.add(view);
        }
        doBanner();
    }

    /**
     * 处理banner
     */
    private void doBanner() {
        pageitemlayout.removeAllViews();
        // A single banner gets no dots and, further down, no timer.
        if (bannerlistSize != 1) {
            for (int i = 0; i < bannerlistSize; i++) {
                ImageView tmp = new ImageView(activity);
                if (i == 0) {
                    tmp.setBackgroundResource(R.drawable.bannericon0245);
                } else {
                    tmp.setBackgroundResource(R.drawable.bannericon0145);
                }
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        pointW, pointH);

                // These margins are raw pixels, unlike the dot size, which is in dp.
                layout.setMargins(15, 0, 0, 0);// 4个参数按顺序分别是左上右下
                tmp.setLayoutParams(layout);
                pageitemlayout.addView(tmp);

            }
        }
        pagecontent.setLayoutParams(new LinearLayout.LayoutParams(winW, bannerHigh));
        ht_galleryview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (pageitemlayout == null) {
                    return;
                }
                for (int i = 0; i < pageitemlayout.getChildCount(); i++) {
                    pageitemlayout.getChildAt(i).setBackgroundResource(
                            R.drawable.bannericon0145);
                }
                // 只有一张banner时没有指示点
                View indicator = pageitemlayout.getChildAt(position % bannerlistSize);
                // Maps the page to its dot, e.g. page 10 with 3 banners lights dot 1.
                if (indicator != null) {
                    indicator.setBackgroundResource(R.drawable.bannericon0245);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (ht_galleryview.getAdapter() == null) {
            ht_galleryview.setAdapter(new BasePagerAdapter(1));
        } else {
            ht_galleryview.getAdapter().notifyDataSetChanged();
        }
        // Starts at page 3 times the banner count, e.g. 9 for 3 banners; that is banner 0, which
        // matches the first dot lit above, and it leaves pages to swipe back into.
        ht_galleryview.setCurrentItem(bannerlistSize * 3);
        if (bannerlistSize == 1) {
            return;
        }
        int id = ht_galleryview.hashCode();
        PageCountDown pan = (PageCountDown) countDownCounters.get(id);
        if (pan != null) {
            pan.cancel();
        }
        // Runs 40,000,000 ms, about 11 hours, and ticks every 3000 ms; each tick moves the banner
        // one page.
        pan = new PageCountDown(40000000, 3000);
        pan.start();
        countDownCounters.put(id, pan);
    }

    /**
     * 停止刷新、加载更多
     */
    private void loadEnd() {
        xlistList.get(viewPosition).stopRefresh();
        xlistList.get(viewPosition).stopLoadMore();
        adapterList.get(viewPosition).notifyDataSetChanged();
    }

    /**
     * 处理topname
     */
    private void initTitleData() {
        // Only the first reply builds tabs, and that reply must carry typelist, because its size
        // is read directly.
        if (isInitTop) {
            return;
        }
        isInitTop = true;
        nameList = data.getList("typelist");
        nameSize = nameList.size();
        for (int i = 0; i < nameList.size(); i++) {
            cn.ralrilix.ditan.view.myfragment.HomeItemFragment fragment = new cn.ralrilix.ditan.view.myfragment.HomeItemFragment();
            mFragments.add(fragment);
            // Each tab starts with an empty list, the "no more data" flag off and page 1.
            dataMap.put(i, new ArrayList<ModelBean>());
            noMoreMap.put(i, false);
            pageMap.put(i, 1);
        }
        PagerAdapter pagerAdapter = new PagerAdapter(activity.getSupportFragmentManager());
        homeviewpage.setAdapter(pagerAdapter);
        // Keeping every tab page alive lets each fragment keep its view and list while the user
        // switches tabs.
        homeviewpage.setOffscreenPageLimit(nameList.size());
        homeviewpage.addOnPageChangeListener(new MyPageChangeListener(shareearn_tablayout));
        shareearn_tablayout.addOnTabSelectedListener(new MyTabListener(homeviewpage));
        shareearn_tablayout.setupWithViewPager(homeviewpage);
    }


    /**
     * 释放资源
     */
    public void doDestory() {
        //释放CountDown资源
        if (countDownCounters == null) {
            return;
        }
        // Cancels every banner timer; until this runs, a timer keeps moving the pager.
        int countSize = countDownCounters.size();
        for (int i = 0; i < countSize; i++) {
            PageCountDown pan = (PageCountDown) countDownCounters.get(countDownCounters.keyAt(i));
            if (pan != null) {
                pan.cancel();
            }
        }
        countDownCounters.clear();
    }

    /**
     * 底部viewpage的滚动监听
     */
    public class MyPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {

        /**
         * Creates a new {@link TabLayout.TabLayoutOnPageChangeListener} for the given
         * {@link TabLayout}.
         *
         * @param tabLayout the {@link TabLayout} to update when this
         *                  {@link ViewPager.OnPageChangeListener} is notified.
         */
        public MyPageChangeListener(TabLayout tabLayout) {
            super(tabLayout);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            HomeFragment.this.basePageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            HomeFragment.this.basePageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            HomeFragment.this.basePageSelected(position);
        }


    }

    /**
     * 获取内部数据是否已没有下一页数据
     *
     * @return true->没有、false->有
     */
    public boolean hasNoMoreData() {
        // Answers for viewPosition, which during a reply is the tab that sent the request.
        return noMoreMap.get(viewPosition);
    }

    @Override
    protected void basePageSelected(final int position) {
        // Restores the tab's saved page so a later load-more continues from it; a tab that already
        // has rows is only redrawn, and an empty one is fetched from its stored page.
        viewPosition = position;
        cateType = nameList.get(position).getString("id");
        page = pageMap.get(viewPosition);
        //获取对应的数据list，让对应的fragment处理
        List<ModelBean> msgList = dataMap.get(position);
        if (msgList != null && msgList.size() != 0) {
            //说明已经请求一次数据
            mFragments.get(viewPosition).refreshView();
        } else {
            //请求数据
            noMoreData = noMoreMap.get(viewPosition);
            getData(activity);
        }
    }

    @Override
    protected int getPageCount(int type) {
        // Equals the number of prebuilt banner views, 30 per banner.
        return bannerPageListView.size();
    }

    @Override
    protected void destroyPageItem(int type, ViewGroup container, int position, Object object) {
        // Views are built once in initBannerData; the pager only attaches and detaches them, and
        // each view is also its own page key.
        container.removeView(bannerPageListView.get(position));
    }

    @Override
    protected Object instantiatePageItem(int type, ViewGroup container, int position) {
        container.addView(bannerPageListView.get(position));
        return bannerPageListView.get(position);
    }

    /**
     * 时间倒计时–BANNER
     */
    class PageCountDown extends CountDownTimer {

        public PageCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            if (isStopNext) {
                isStopNext = false;
                //目的是为了等待快速轮换完成
                return;
            }
            if (ht_galleryview == null) {
                return;
            }
            int index = ht_galleryview.getCurrentItem();
            // Wraps from the last page of copy 14 back to copy 2 without breaking the banner
            // order, e.g. with 3 banners, page 41 (banner 2) jumps to page 6 (banner 0).
            if (index < bannerlistSize * 14 - 1) {
                ht_galleryview.setCurrentItem(++index);
            } else {
                ht_galleryview.setCurrentItem(bannerlistSize * 2);
            }
        }

        @Override
        public void onFinish() {

        }

    }

    /**
     * 点击横向滚动banner、或钻石、或顶部下面
     *
     * @param bean msg
     */
    private void doBannerClick(ModelBean bean) {
        // Stores the item's title in GlobalData.title, then passes its url and the activity to
        // ViewHelper.
        GlobalData.title = bean.getString("title");
        ViewHelper.startTaobaoApp(activity, bean.getString("url"));
    }

    //-------------------------------圆形分类相关内容-----------------------------------------//
    private class MyGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yuanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.home_cicleitem, null);
            final ModelBean bean = yuanList.get(position);
            SmartImageView imageView = (SmartImageView) view.findViewById(R.id.pic);
            TextView nametext = (TextView) view.findViewById(R.id.name);
            imageView.setImageUrl(bean.getString("pic"), SmartImageView.AVATAR_PIC2);
            nametext.setText(bean.getString("title"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBannerClick(bean);
                }
            });
            return view;
        }

    }

    /**
     * Serves the tab fragments by index and titles each tab with the "name" of its typelist entry.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return nameList.get(position).getString("name");
        }
    }

    /**
     * 上方tablayout切换监听
     */
    class MyTabListener extends TabLayout.ViewPagerOnTabSelectedListener {
        public MyTabListener(ViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Once the app bar has been scrolled more than 50 px, it collapses with animation
            // before the page switches.
            if (isExpanded) {
                app_bar_layout.setExpanded(false, true);
            }
            super.onTabSelected(tab);
        }
    }
}
