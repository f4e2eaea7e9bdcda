/*
 * Base for the app's screens. onCreate sets up the window, loads the layout from showView(), wires
 * the close buttons, then calls init() and doGetData(0) in that order, so subclasses fill those
 * hooks. The inner ModelAdapter and BasePagerAdapter hold no data of their own: they route every
 * list and pager callback to overridable methods of this activity, picking the plain or the typed
 * overload by a type number. The activity also searches for new clipboard text. That search is
 * gated by the static GlobalData.checkClipboard flag, which the home-key listener turns on and
 * onDestroy turns off. Page starts and ends are reported to MobclickAgent under the title name.
 */
package cn.ralrilix.ditan.biz;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.view.ClipboardSearchPop;
import cn.ralrilix.ditan.view.HomeReceiverUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//基础的Activity
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created on the first search that returns rows and reused after that, so later results
     * re-init the same popup.
     */
    private ClipboardSearchPop clipboardSearchPop;
    /**
     * Lets the anonymous listeners below pass this activity without writing BaseActivity.this.
     */
    private BaseActivity selfActivity = this;
    /**
     * Page name given to MobclickAgent in onResume and onPause. It stays empty unless setBaseTitle
     * receives a non-empty title, so setting the title in init() lets the first onResume report
     * it.
     */
    private String mPageName = "";

    @Override
    protected void onRestart() {
        // Runs the clipboard check each time the activity comes back from being stopped, before
        // the framework's own restart handling.
        checkClipboardPop();
        super.onRestart();
    }

    protected void setBaseTitle(String title){
        // An empty title, or a layout without title_tx, changes nothing, not even mPageName.
        if (!TextUtils.isEmpty(title) && findView(R.id.title_tx)!=null){
            mPageName = title;
            ((TextView) findView(R.id.title_tx)).setText(title);
        }
    }

    public void checkClipboardPop(){
        // Nothing happens until the home-key listener in onResume has set this global flag;
        // onDestroy clears it again for every activity.
        if (!GlobalData.checkClipboard){
            return;
        }
        final String clipStr = ViewHelper.checkSearchClipboardStr(this);
        // The last clipboard text that got a result is stored under this key, so the same text is
        // searched only once.
        String localStr = SharePrefData.getStrFromPref(this, "SEARCHSLIPBOARD");
        // Only non-empty clipboard text that differs from the stored text starts a search; copying
        // the same word twice, for example, leads to one request.
        if (!TextUtils.isEmpty(clipStr) && !localStr.equals(clipStr)) {
            InputData inputData = new InputData();
            // The text is URI-encoded before it goes into the request; type 3 is sent as given.
            inputData.set("key", Uri.encode(clipStr));
            inputData.set("type", 3);
            // No context is passed, so this overload shows no waiting dialog, and the callback
            // comes back through DM's handler.
            DM.process("soresult", inputData, new ITaskListener() {
                @Override
                public void taskFinished(ResultData result) {
                    // A null result saves nothing, so the same clipboard text is searched again on
                    // the next restart.
                    if (result == null){
                        return;
                    }
                    // Saved before the rows are inspected, so any answered search, with or without
                    // rows, marks the text as handled.
                    SharePrefData.saveStrToPref(selfActivity, "SEARCHSLIPBOARD", clipStr);
                    ModelBean modelBean = result.getModel("r");
                    // The popup is shown only when model r holds a non-empty list; it is built on
                    // first need and reused.
                    if (modelBean.getList("list") !=null&&modelBean.getList("list").size()!=0) {
                        if (clipboardSearchPop==null){
                            clipboardSearchPop = new ClipboardSearchPop(selfActivity);
                        }
                        clipboardSearchPop.init(clipStr, modelBean.getList("list"));
                    }else{
                        SharePrefData.saveStrToPref(selfActivity, "SEARCHSLIPBOARD", clipStr);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Res must be set up first, because getWidgetID, getLayoutID and getDrawableID resolve
        // names through it, and initOnClick uses them below.
        Res.init(this);
        // Window size is read once here and kept in winW and winH for subclasses.
        winW = GlobalData.getWinW(this);
        winH = GlobalData.getWinH(this);
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        myWindow = getWindow();
        // From API 23 the status bar is transparent, the layout extends under it, and the
        // status-bar icons are dark for a light background.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            myWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            myWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            myWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            myWindow.setStatusBarColor(Color.TRANSPARENT);
            myWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The layout must be in place before initOnClick and init, since both look views up with
        // findView.
        setContentView(showView());
        // inflater and pageListView are ready before init(), so subclasses can inflate pages and
        // add them to pageListView there.
        inflater = LayoutInflater.from(this);
        pageListView = new ArrayList<View>();
        initOnClick();
        init();
        // The first data load always asks for page position 0, after init() has run.
        doGetData(0);
    }

    /**
     * Resource IDs here come from Res by name at run time rather than from generated constants.
     */
    protected  int getWidgetID(String name){
        return Res.getWidgetID(name);
    }

    protected  int getLayoutID(String name){
        return Res.getLayoutID(name);
    }

    public static int getDrawableID(String name){
        return Res.getDrawableID(name);
    }

    /**
     * Returns the layout resource that onCreate passes to setContentView.
     */
    protected abstract int showView();

    protected abstract void init();

    //获取数据
    protected abstract void doGetData(int pagePosition);

    //处理返回的数据
    public abstract void doCompelt(ResultData mData);

    // 点击监听 xml文件的ID一定下面两个
    protected void initOnClick() {
        // Each button is optional; if the layout has a view with that name, a tap on it finishes
        // the activity.
        if (findView(getWidgetID("back_icon")) != null) {
            findView(getWidgetID("back_icon")).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        if (findView(getWidgetID("closed")) != null) {
            findView(getWidgetID("closed")).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Empty default so that subclasses can pass this activity as a click listener and override
     * only what they need.
     */
    public void onClick(View arg0) {

    }

    /**
     * The cast is unchecked: a wrong target type surfaces as a ClassCastException where the caller
     * assigns the result, and a missing ID gives null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        View view = findViewById(id);
        return (T) view;
    }

    /**
     * inflater and pageListView are set in onCreate and set to null in onDestroy.
     */
    protected LayoutInflater inflater;
    protected Window myWindow;
    protected int winW;
    protected int winH;
    /**
     * Views of the untyped pager pages; the pager hooks below index this list by position, so a
     * view's place in it is its page number.
     */
    protected List<View> pageListView;

    // xAdapter begin
    protected int getFunCount() {
        // With no override the list is empty.
        return 0;
    }

    protected  int getFunViewTypeCount(){
        return 1;
    }


    /**
     * By default an item is its own position, and its ID is that position too.
     */
    protected Object getFunItem(int position) {
        return position;
    }

    protected long getFunItemId(int position) {
        return position;
    }

    protected int getFunItemViewType(int position) {
        // Every row has the one type that getFunViewTypeCount() counts, as BaseAdapter requires
        // view types in the range 0..count-1. A subclass with more row types overrides both.
        return 0;
    }

    /**
     * The default hands back the recycled view unchanged; subclasses that show rows override this
     * to build a row.
     */
    protected View drawItemView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Holds only a type number and forwards every adapter call to the activity's hooks. Type 0
     * goes to the plain overloads and any other type to the overloads that take the type, so one
     * activity can feed several lists by giving each adapter its own number.
     */
    public class ModelAdapter extends BaseAdapter {
        private int type = 0;

        public ModelAdapter() {

        }

        public ModelAdapter(int type) {
            this.type = type;
        }

        public int getCount() {
            // For example, new ModelAdapter(2) counts with getFunCount(2), while new
            // ModelAdapter() uses getFunCount().
            if (this.type==0) {
                return getFunCount();
            }
            return getFunCount(this.type);
        }

        /**
         * Items and their IDs ignore the type, so these hooks are shared by every adapter of this
         * activity.
         */
        public Object getItem(int position) {
            return getFunItem(position);
        }

        public long getItemId(int position) {
            return getFunItemId(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (this.type==0){
                return drawItemView(position, convertView, parent);
            }
            return drawItemView(this.type,position, convertView, parent);
        }
        /**
         * The view type count is the same for all adapters, whatever their type number.
         */
        @Override
        public int getViewTypeCount() {
            return getFunViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (this.type == 0) {
                return getFunItemViewType(position);
            }
            return getFunItemViewType(this.type,position);
        }
    }

    // Adapter end

    // page begin
    protected View drawItemView(int type, int position, View convertView, ViewGroup parent) {
        // Typed counterpart of drawItemView, with the same default.
        return convertView;
    }

    protected int getFunItemViewType(int type, int position) {
        return 0;
    }

    protected int getFunCount(int type) {
        return 0;
    }

    /**
     * The untyped pager counts the views in pageListView; typed pagers count 0 unless overridden.
     */
    protected int getPageCount() {
        return pageListView.size();
    }

    protected int getPageCount(int type) {
        return 0;
    }

    /**
     * Empty hooks that BaseOnPageChangeListener forwards pager events to.
     */
    protected void basePageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    protected void basePageSelected(int position) {
    }

    protected void basePageScrollStateChanged(int state) {
    }

    protected void destroyPageItem(ViewGroup container, int position, Object object) {
        // A position past the end of pageListView is ignored, so destroying after the list shrank
        // does nothing.
        if (position < pageListView.size()) {
            container.removeView(pageListView.get(position));
        }
    }

    protected void destroyPageItem(int type, ViewGroup container, int position, Object object) {

    }

    /**
     * Adds the stored page view to the container and returns that same view as the page's key;
     * positions past the list return null.
     */
    protected Object instantiatePageItem(ViewGroup container, int position) {
        if (position < pageListView.size()) {
            container.addView(pageListView.get(position));
            return pageListView.get(position);
        }
        return null;
    }

    protected Object instantiatePageItem(int type, ViewGroup container, int position) {

        return null;
    }

    /**
     * Identity check that matches instantiatePageItem, which uses the page view itself as the key.
     */
    protected boolean isViewFromPageObject(View view, Object object) {
        return view == object;
    }

    /**
     * Forwards each pager event unchanged to the base hooks, so subclasses override those instead
     * of writing a listener.
     */
    public  class BaseOnPageChangeListener implements ViewPager.OnPageChangeListener{
        public void onPageScrollStateChanged(int state) {
            basePageScrollStateChanged(state);
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            basePageScrolled(position,positionOffset,positionOffsetPixels);
        }

        public void onPageSelected(int position) {
            basePageSelected(position);
        }

    }

    /**
     * Like ModelAdapter, chooses plain or typed page hooks by its type number, with 0 meaning
     * plain.
     */
    public class BasePagerAdapter extends PagerAdapter {
        private int type = 0;
        /**
         * Number of upcoming getItemPosition calls that should report POSITION_NONE.
         */
        private int mChildCount = 0;
        public BasePagerAdapter() {

        }

        public BasePagerAdapter(int type) {
            this.type = type;
        }

        public void notifyDataSetChanged() {
            // Recording the current count before the framework refresh makes the next
            // getItemPosition calls drop pages.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Each call after notifyDataSetChanged uses up one count. With 3 pages, the next 3 calls
         * return POSITION_NONE, so ViewPager destroys and re-instantiates those pages rather than
         * keeping the old views. Once the count reaches 0, PagerAdapter's default of
         * POSITION_UNCHANGED applies again.
         */
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        public int getCount() {
            if (type==0) {
                return getPageCount();
            }
            return getPageCount(type);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            if (type==0){
                destroyPageItem(container, position, object);
            }else {
                destroyPageItem(type, container, position, object);
            }
        }

        public Object instantiateItem(ViewGroup container, int position) {
            if (type==0) {
                return instantiatePageItem(container, position);
            }
            return instantiatePageItem(type,container, position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return isViewFromPageObject(view, object);
        }

    }

    // page end

    //上报点击打点
    protected void daDianOnClick(String clickid) {
        // Sends the click ID as the only parameter. Passing this as context shows the waiting
        // dialog while the request runs, and the result is ignored.
        InputData input = new InputData();
        input.set("clickid", clickid);
        DM.process("dadian/index", input, new ITaskListener() {
            @Override
            public void taskFinished(ResultData result) {
            }
        }, this);
    }


    /*---------------菜单管理------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("xxx");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public void onResume() {
        // Registered on every resume and unregistered in onPause, so only the resumed activity
        // listens for the home key.
        HomeReceiverUtil.registerHomeKeyReceiver(this, new HomeReceiverUtil.HomeKeyListener() {
            @Override
            public void homeKey() {
                // If the clipboard popup flag is set, it is cleared and ViewHelper.copyText is
                // called with an empty string.
                if (GlobalData.checkHaveShowSlipPop){
                    GlobalData.checkHaveShowSlipPop = false;
                    ViewHelper.copyText("",selfActivity);
                }
                // Leaving with the home key enables the clipboard check that onRestart runs when
                // the user comes back.
                GlobalData.checkClipboard = true;
            }
        });
        super.onResume();
        //友盟
        MobclickAgent.onPageStart(this.mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        HomeReceiverUtil.unregisterHomeKeyReceiver(selfActivity);
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd(this.mPageName);
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        // Turns clipboard checking off globally and drops this activity's references, emptying
        // pageListView before setting it to null.
        clipboardSearchPop = null;
        GlobalData.checkClipboard = false;
        inflater = null;
        if (pageListView != null) {
            pageListView.clear();
            pageListView = null;
        }
        super.onDestroy();
    }
}
