/*
 * Frame layout that wraps its first inflated child and adds a refresh header. Both views move by
 * translation, with the header kept exactly headHigh above the content. A touch is intercepted
 * only as a downward drag beyond the touch slop while the content cannot scroll up. The drag then
 * moves the content by half the finger travel. On release, an offset of at least headHigh starts a
 * refresh; otherwise both views slide back to 0.
 */
package cn.ralrilix.ditan.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器: 内容在顶部时向下拖动, 刷新头跟着露出, 松手超过刷新头高度就刷新.
 * 不可用(setEnabled(false))时拖动全部交给内容.
 */
public class RefreshLayout extends FrameLayout {

    public enum State {
        RESET, PULL, REFRESHING, COMPLETE
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    // 拖动距离与内容下移距离的比例
    private static final float DRAG_RATE = 0.5f;

    private ReFreshHeaderView header;
    private View content;
    private OnRefreshListener refreshListener;
    private State state = State.RESET;
    private int headHigh;
    private int touchSlop;
    private float downY;
    private float offset;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ReFreshHeaderView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout file's first child becomes the content; the header is added after it, so it
        // draws over the content.
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moveTo(0);
    }

    public void setHeadHigh(int high) {
        headHigh = high;
        header.setContentHigh(high);
        // Reapplies the current offset so the header's position follows the new height.
        moveTo(offset);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * 刷新结束, 收起刷新头
     */
    public void refreshComplete() {
        // complete is signalled only if a refresh was running; the reset and the slide back happen
        // in every case.
        if (state == State.REFRESHING) {
            header.complete();
        }
        header.reset();
        state = State.RESET;
        moveTo(0);
    }

    private void moveTo(float y) {
        float old = offset;
        offset = y;
        content.setTranslationY(y);
        // With headHigh 120 and offset 60, the header sits at -60 and is half revealed.
        header.setTranslationY(y - headHigh);
        if (state == State.PULL) {
            header.onPositionChange(y / headHigh, old / headHigh, headHigh, true, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, while disabled, or before inflation, every touch goes to the content.
        if (!isEnabled() || state == State.REFRESHING || content == null) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // 内容已在顶部且向下拖动时接管
            if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                state = State.PULL;
                header.pull();
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != State.PULL) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // downY comes from the intercepted down event: a 300px drag moves the content 150px,
            // and upward drags clamp at 0.
            moveTo(Math.max(0, (ev.getY() - downY) * DRAG_RATE));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (offset >= headHigh && refreshListener != null) {
                state = State.REFRESHING;
                moveTo(headHigh);
                header.refreshing();
                refreshListener.onRefresh();
            } else {
                state = State.RESET;
                moveTo(0);
            }
            break;
        }
        return true;
    }
}
