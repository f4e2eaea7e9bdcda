/*
 * Hosts a bottom tab bar over four content views (homeFragment, hotQuanFragment, myFragment,
 * searchFragment) that sit in one layout, and switches between them by hiding the current one and
 * showing another. Each tab button click calls daDianOnClick with a code, resets every tab to its
 * unselected look with bomBackState, highlights the chosen tab with bomSelectState, and then calls
 * showNowView. showNowView hides the view recorded in viewType, shows the new one and stores its
 * type. init makes the same three calls for HOMEVIEW. The back key has to be pressed twice within
 * 1.5 seconds before GlobalData.exit is called.
 */
package cn.ralrilix.ditan.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseListActivity;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.view.fragment.HomeFragment;
import cn.ralrilix.ditan.view.fragment.HotQuanFragment;
import cn.ralrilix.ditan.view.fragment.MyFragment;
import cn.ralrilix.ditan.view.fragment.SearchTypeFragment;
import cn.ralrilix.ditan.views.LoadTbCartFavFinishListener;

/**
 * 显示版块
 * 分块tab加载数据
 */
public class QuanHomeActivity extends BaseListActivity{
    /**
     * Reference to this activity, used as the context for the toast and for GlobalData.exit in
     * onKeyDown.
     */
    private QuanHomeActivity activity=this;
    /* ************************   底部 tab*****************************/
    private HomeFragment homeFragment;//首页显示的内容
    private HotQuanFragment hotQuanFragment;//优惠券显示的内容
    private MyFragment myFragment;//其它显示的内容

    private SearchTypeFragment searchFragment;

    private View h_bom_pic01,h_bom_pic02,h_bom_pic03,h_bom_pic04,h_bom_pic0x;
    private TextView h_bom_text01,h_bom_text02,h_bom_text03,h_bom_text04,h_bom_text0x;

    /**
     * Tab identifiers shared by bomSelectState, showNowView and hideNowView; viewType holds the
     * one on screen, and 0 means none has been shown yet.
     */
    protected final int HOMEVIEW=1;
    protected final int QUANVIEW=2;
    protected final int MYVIEW=4;
    protected final int SEARCHVIEW=5;
    protected int viewType=0;

    @Override
    protected int showView() {
        return R.layout.home;
    }

    @Override
    protected void init() {
        // Res and GlobalData are initialised with this activity before any view lookup or tab
        // switch happens.
        Res.init(this);
        GlobalData.init(this);

        // findViewById returns a View, so these four fragments are views embedded in the home
        // layout, each offering viewShow and hideView.
        homeFragment=(HomeFragment)findViewById(R.id.home_homeview);
        hotQuanFragment=(HotQuanFragment)findViewById(R.id.home_quanview);
        myFragment=(MyFragment)findViewById(R.id.home_myview);
        searchFragment=(SearchTypeFragment)findViewById(R.id.home_searchview);

        // Order matters: the tab widgets must exist before the reset and highlight calls touch
        // them, and bomBackState runs before bomSelectState so that only the home tab ends up
        // highlighted.
        initBom();
        initOnClick();
        bomBackState();
        bomSelectState(HOMEVIEW);
        showNowView(HOMEVIEW);
    }

    protected void initBom(){
        h_bom_pic01=findView(R.id.h_bom_pic01);
        h_bom_pic02=findView(getWidgetID("h_bom_pic02"));
        h_bom_pic04=findView(getWidgetID("h_bom_pic04"));


        h_bom_pic0x=findView(R.id.h_bom_pic0x);

        // These initial backgrounds are replaced right away, because init calls bomBackState and
        // bomSelectState after initBom.
        h_bom_pic01.setBackgroundResource(getDrawableID("out"));

        h_bom_pic02.setBackgroundResource(getDrawableID("out"));
        h_bom_pic04.setBackgroundResource(getDrawableID("out"));

        h_bom_pic0x.setBackgroundResource(R.drawable.out);

        h_bom_text01=findView(getWidgetID("h_bom_text01"));
        h_bom_text02=findView(getWidgetID("h_bom_text02"));
        h_bom_text03=findView(getWidgetID("h_bom_text03"));
        h_bom_text04=findView(getWidgetID("h_bom_text04"));

        h_bom_text0x=findView(R.id.h_bom_text0x);

        // A listener is attached only when getWidgetID returns a nonzero id, so a layout without
        // that button simply gets no handler.
        if(getWidgetID("bom_1_btn")!=0){
            findView(getWidgetID("bom_1_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    daDianOnClick("008");
                    bomBackState();
                    bomSelectState(HOMEVIEW);
                    showNowView(HOMEVIEW);
                }
            });
        }
        if(getWidgetID("bom_2_btn")!=0){
            findView(getWidgetID("bom_2_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    daDianOnClick("009");
                    bomBackState();
                    bomSelectState(QUANVIEW);
                    showNowView(QUANVIEW);
                }
            });
        }

        if(getWidgetID("bom_4_btn")!=0){
            findView(getWidgetID("bom_4_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    daDianOnClick("011");
                    bomBackState();
                    bomSelectState(MYVIEW);
                    showNowView(MYVIEW);
                }
            });
        }
        if(getWidgetID("bom_x_btn")!=0){
            findView(getWidgetID("bom_x_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    daDianOnClick("01x");
                    bomBackState();
                    bomSelectState(SEARCHVIEW);
                    showNowView(SEARCHVIEW);
                }
            });
        }

    }
    /**
     * Only adds a highlight to one tab (its selected icon and text colour 0xFFF23030). It never
     * clears the others, which is why callers run bomBackState first. A type that matches no case
     * changes nothing.
     */
    private void bomSelectState(int type){
        switch (type){
            case HOMEVIEW:
                h_bom_pic01.setBackgroundResource(getDrawableID("home001"));
                h_bom_text01.setTextColor(0xFFF23030);
                break;
            case QUANVIEW:
                h_bom_pic02.setBackgroundResource(R.drawable.quanredicon);
                h_bom_text02.setTextColor(0xFFF23030);
                break;
            case MYVIEW:
                h_bom_pic04.setBackgroundResource(getDrawableID("icon02down"));
                h_bom_text04.setTextColor(0xFFF23030);
                break;
            case SEARCHVIEW:
                h_bom_pic0x.setBackgroundResource(R.drawable.icon0xdown);
                h_bom_text0x.setTextColor(0xFFF23030);
                break;
        }
    }
    /**
     * Puts all four tabs into the unselected state: each icon gets its plain or "up" drawable and
     * each label gets 0xFF999999.
     */
    private void bomBackState(){
        h_bom_pic01.setBackgroundResource(getDrawableID("home002"));
        h_bom_text01.setTextColor(0xFF999999);
        h_bom_pic02.setBackgroundResource(R.drawable.quanicon);
        h_bom_text02.setTextColor(0xFF999999);
        h_bom_pic04.setBackgroundResource(getDrawableID("icon02up"));
        h_bom_text04.setTextColor(0xFF999999);
        h_bom_pic0x.setBackgroundResource(R.drawable.icon0xup);
        h_bom_text0x.setTextColor(0xFF999999);
    }

    @Override
    public void initOnClick() {

    }
    @Override
    protected void doGetData(int pagePosition) {

    }
    @Override
    public void doCompelt(ResultData re) {
    }

    @Override
    protected void onDestroy() {
        // Only homeFragment gets a doDestory call, and the null check covers the case where init
        // never assigned it.
        if(homeFragment!=null){
            homeFragment.doDestory();
        }
        super.onDestroy();
    }
    /**
     * Hides the view named by viewType. On the first call viewType is still 0, which matches no
     * case, so nothing is hidden.
     */
    private void hideNowView(){
        switch (viewType){
            case HOMEVIEW:
                homeFragment.hideView();
                break;
            case QUANVIEW:
                hotQuanFragment.hideView();
                break;
            case MYVIEW:
                myFragment.hideView();
                break;
            case SEARCHVIEW:
                searchFragment.hideView();
                break;
        }
    }
    //是否按了两次退出
    private boolean isExitApp=false;
    /**
     * The first back press shows a toast, posts message 2 with a 1500 ms delay and sets isExitApp.
     * A second press before that message arrives calls GlobalData.exit. Both branches return true,
     * so the key never reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(isExitApp){
                GlobalData.exit(activity);
            }else{
                Toast.makeText(activity, "再按一次退出省钱优品", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(2, 1500);
                isExitApp=true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Created in a field initialiser, so it is bound to the activity's main looper. Message 2
     * clears isExitApp, and a later back press then starts the two-press count over.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    isExitApp=false;
                    break;
            }
            super.handleMessage(msg);
        };
    };
    /**
     * For example, going from QUANVIEW to MYVIEW hides hotQuanFragment, calls the empty
     * checkTaobaoList, shows myFragment and then stores 4. An unknown type still hides the current
     * view and records the type, but shows nothing.
     */
    public void showNowView(int type) {
        hideNowView();
        switch (type) {
            case HOMEVIEW:
                checkTaobaoList();
                homeFragment.viewShow();
                break;
            case QUANVIEW:
                checkTaobaoList();
                hotQuanFragment.viewShow();
                break;
            case MYVIEW:
                checkTaobaoList();
                myFragment.viewShow();
                break;
            case SEARCHVIEW:
                checkTaobaoList();
                searchFragment.viewShow();
                break;
        }
        // Updated last so that hideNowView above saw the previous tab.
        viewType=type;
    }

    public void refreshTaobaoList(LoadTbCartFavFinishListener listener) {

    }
    public void checkTaobaoList(){

    }

}
