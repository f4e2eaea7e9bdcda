/*
 * Pull-to-refresh header that inflates its layout into a bottom-aligned container and spins a
 * loading image while refreshing. A parent grows or shrinks the container through
 * setVisiableHeight as the user drags. It starts the endless rotation through refreshing or
 * setState(STATE_REFRESHING), and reset stops it.
 */
package cn.ralrilix.ditan.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.biz.ViewHelper;

public class ReFreshHeaderView extends LinearLayout implements RefreshHeader{

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private int mState = STATE_NORMAL;

    private ImageView loading;
    // 旋转动画时间
    private final int ROTATE_ANIM_DURATION = 180;
    private RelativeLayout xlistview_header_content;

    private int upDownHigh;

    public ReFreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public ReFreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        upDownHigh = ViewHelper.dipToPixels(context,150);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated with a null parent so the params given to addView apply; their height is later
        // overwritten by setVisiableHeight.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.refreshheaderview, null);
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);
        loading = (ImageView) mContainer.findViewById(R.id.loading);
        xlistview_header_content = (RelativeLayout) mContainer.findViewById(R.id.xlistview_header_content);
        loading.setBackgroundResource(R.drawable.loadingx);
    }

    /**
     * Replaces the inner content block's params with fresh full-width LinearLayout params of the
     * given pixel height.
     */
    public void setContentHigh(int higt){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, higt);
        xlistview_header_content.setLayoutParams(lp);
    }

    /**
     * A repeat of the current state returns at once, so the spin is not restarted; only entering
     * STATE_REFRESHING starts it, other states just record the value.
     */
    public void setState(int state) {
        if (state == mState) return ;

        if (state == STATE_REFRESHING) {	// 显示进度
            loadAnim();
        }
        mState = state;
    }


    /**
     * Rotates the image about its centre from 0 to 350 degrees every 1200 ms, linearly and
     * forever, until reset clears it.
     */
    private void loadAnim() {
        RotateAnimation lRotateAnimation = new RotateAnimation(
                0.0f,
                350.0f,
                RotateAnimation.RELATIVE_TO_SELF,.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        lRotateAnimation.setDuration(1200);
        lRotateAnimation.setRepeatCount(Animation.INFINITE);
        lRotateAnimation.setInterpolator(new LinearInterpolator());
        loading.startAnimation(lRotateAnimation);
    }

    public void setUpDownUpdataPic(int num) {

    }


    /**
     * Negative heights clamp to zero, e.g. -20 becomes 0, so an upward drag collapses the header;
     * the container's existing params are reused.
     */
    public void setVisiableHeight(int height) {
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
                .getLayoutParams();
        lp.height = height;

        mContainer.setLayoutParams(lp);
    }

    /**
     * Reports the laid-out height, so a value from setVisiableHeight appears only after the next
     * layout pass.
     */
    public int getVisiableHeight() {
        return mContainer.getHeight();
    }

    @Override
    public void pull() {

    }

    /**
     * Starts the rotation without changing mState.
     */
    @Override
    public void refreshing() {
        loadAnim();
    }

    @Override
    public void complete() {

    }

    /**
     * Stops whichever rotation is running; mState is left as it was.
     */
    @Override
    public void reset() {
        loading.clearAnimation();
    }

    @Override
    public void onPositionChange(float fraction, float oldFraction, float maxDragHeight, boolean isDragging, RefreshLayout.State state) {

    }
}
