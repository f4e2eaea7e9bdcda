// Stand-in for android.support.design.widget.AppBarLayout (design library): a vertical LinearLayout inside a
// CoordinatorLayout that scrolls off by its offset (0 expanded, negative collapsed) and tells its listeners.
// All children but the last scroll off; the last (the tabs) stays. A vertical drag on the bar itself moves it too.
package android.support.design.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    final Behavior behavior = new Behavior(this);
    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();
    int offset;
    private float lastY;
    private boolean dragging;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    int getScrollRange() {
        int count = getChildCount();
        if (count < 2) {
            return getMeasuredHeight();
        }
        return getMeasuredHeight() - getChildAt(count - 1).getMeasuredHeight();
    }

    void setOffset(int newOffset) {
        newOffset = Math.max(-getScrollRange(), Math.min(0, newOffset));
        if (newOffset == offset) {
            return;
        }
        int dy = newOffset - offset;
        offset = newOffset;
        if (getParent() instanceof CoordinatorLayout) {
            ((CoordinatorLayout) getParent()).offsetBar(this, dy);
        }
        for (OnOffsetChangedListener l : new ArrayList<>(listeners)) {
            l.onOffsetChanged(this, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getRawY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
            lastY = ev.getRawY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setOffset(offset + (int) (ev.getRawY() - lastY));
        }
        lastY = ev.getRawY();
        return true;
    }

    public void setExpanded(boolean expanded, boolean animate) {
        int target = expanded ? 0 : -getScrollRange();
        if (!animate) {
            setOffset(target);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(offset, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public static class Behavior extends CoordinatorLayout.Behavior<AppBarLayout> {
        private final AppBarLayout bar;

        Behavior(AppBarLayout bar) {
            this.bar = bar;
        }

        public int getTopAndBottomOffset() {
            return bar.offset;
        }

        /**
         * This stub clamps the offset to the scroll range before applying it, unlike the library's
         * view-offset behavior, which applies the offset as given.
         */
        public boolean setTopAndBottomOffset(int offset) {
            int before = bar.offset;
            bar.setOffset(offset);
            return bar.offset != before;
        }
    }
}
