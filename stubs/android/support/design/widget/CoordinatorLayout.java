// Stand-in for android.support.design.widget.CoordinatorLayout (design library): a FrameLayout that keeps an
// AppBarLayout at the top, lays the children after it that have no layout_gravity below it (the scrolling
// content), and moves the bar with the content's nested scrolling.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        this(context, null);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub's Behavior is an empty class, unlike the library's, which has layout, dependency
     * and nested-scroll callbacks; this layout calls none of them.
     */
    public static class Behavior<V extends View> {
        public Behavior() {
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        Behavior behavior;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * In this stub a behavior is only ever set for AppBarLayout children, in onViewAdded; the
         * library's LayoutParams also reads one from the layout_behavior attribute.
         */
        public Behavior getBehavior() {
            return behavior;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AppBarLayout) {
            ((LayoutParams) child.getLayoutParams()).behavior = ((AppBarLayout) child).behavior;
        }
    }

    private AppBarLayout appBar() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AppBarLayout) {
                return (AppBarLayout) getChildAt(i);
            }
        }
        return null;
    }

    /** The content under the bar: the children after it with no layout_gravity. */
    private boolean isContent(View child, AppBarLayout bar) {
        return bar != null && indexOfChild(child) > indexOfChild(bar)
                && ((LayoutParams) child.getLayoutParams()).gravity == LayoutParams.UNSPECIFIED_GRAVITY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AppBarLayout bar = appBar();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child, bar) && child.getVisibility() != GONE) {
                // 栏收起后内容占满余下的高度
                int height = getMeasuredHeight() - bar.getMeasuredHeight() + bar.getScrollRange();
                measureChildWithMargins(child, widthMeasureSpec, 0,
                        MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY), 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        AppBarLayout bar = appBar();
        if (bar == null) {
            return;
        }
        bar.offsetTopAndBottom(bar.offset);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child, bar)) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.offsetTopAndBottom(bar.getBottom() + lp.topMargin - child.getTop());
            }
        }
    }

    /** Moves the bar and the content under it by dy. */
    void offsetBar(AppBarLayout bar, int dy) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == bar || isContent(child, bar)) {
                child.offsetTopAndBottom(dy);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return appBar() != null && (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // 内容向上滚时先收起栏
        AppBarLayout bar = appBar();
        if (dy > 0) {
            int before = bar.offset;
            bar.setOffset(before - dy);
            consumed[1] = before - bar.offset;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // 内容已到顶还往下拉时展开栏
        if (dyUnconsumed < 0) {
            AppBarLayout bar = appBar();
            bar.setOffset(bar.offset - dyUnconsumed);
        }
    }
}
