/*
 * Concrete BaseActivity whose layout, data and list-listener hooks are all empty. It adds shared
 * paging fields and a spinning animation for the list screens that subclass it.
 */
package cn.ralrilix.ditan.biz;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.view.list.XListView;

// 自定义的Activity
public class BaseListActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Paging state for subclasses; LOADMORE and REFRESH are the two values defined here for
     * loadType.
     */
    protected boolean isLoadNextData = false;
    protected boolean noMoreData = false;
    protected int listCount = 0;
    protected int loadType = 0;
    protected final int LOADMORE = 1;
    protected final int REFRESH = 2;

    protected void loadAnim(View view) {

        // Spins the view about its own centre from 0 to 350 degrees every 1.2 s, repeating forever
        // at constant speed; a null view is skipped.
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 350.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1200);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        if (view != null) {
            view.startAnimation(rotateAnim);
        }
    }

    protected int showView() {
        return 0;
    }

    protected void init() {
    }

    protected void doGetData(int pagePosition) {
    }

    public void doCompelt(ResultData result) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }
}
