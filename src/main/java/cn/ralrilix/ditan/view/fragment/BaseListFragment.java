/*
 * Empty-default base for list screens: every abstract hook of BaseFragment and the XListView and
 * RefreshLayout callbacks are no-ops here, so a subclass overrides only what it needs. It also
 * holds paging flags and a helper that spins a loading indicator.
 */
package cn.ralrilix.ditan.view.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.view.list.XListView;
import cn.ralrilix.ditan.view.refresh.RefreshLayout;

public class BaseListFragment extends BaseFragment implements XListView.IXListViewListener, RefreshLayout.OnRefreshListener{
	public BaseListFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseListFragment(Context context) {
		super(context);
	}
	
	/** 開始one 加载框动画 */
	protected void loadAnim(View v) {
		// Turns 0 to 350 degrees about the view's centre in 1200 ms at constant speed and repeats
		// without end, so it keeps running until the animation is cleared from the view.
		RotateAnimation r = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		r.setDuration(1200);
		r.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lin = new LinearInterpolator();
		r.setInterpolator(lin);
		v.startAnimation(r);
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	/**
	 * Paging state for subclasses; loadType is meant to hold 0, LOADMORE (1) or REFRESH (2), the
	 * same codes as doGetData's parameter, and nothing here sets these fields.
	 */
	protected boolean isLoadNextData=false;
	protected boolean noMoreData=false;
	protected int loadType=0;
	protected final int LOADMORE=1;
	protected final int REFRESH=2;

	//########################################################################################可重写------------------------------------------------------------------
	/**
	 * @param loadType  0 默认模式  1 加载模式  2 刷新模式 
	 */
	@Override
	protected void doGetData(int loadType) {}
	@Override
	protected int showView() {
		// Returning 0 makes doInitView inflate resource id 0, which fails, so a subclass shown
		// through viewShow must supply a real layout.
		return 0;
	}
	@Override
	protected void init() {}
	@Override
	public void viewHide() {}
	
	@Override
	public void doCompelt(ResultData data) {}
}
