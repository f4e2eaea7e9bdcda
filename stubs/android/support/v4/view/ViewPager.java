// Stand-in for android.support.v4.view.ViewPager (support-v4): the framework's own copy in android-all does the
// paging; this adds the listener list, so every listener added and the one set are all told.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends com.android.internal.widget.ViewPager {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private OnPageChangeListener listener;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener l : all()) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener l : all()) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener l : all()) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * In this stub the added listeners are told before the one set with setOnPageChangeListener,
     * unlike the library's ViewPager, which tells the set one first.
     */
    private List<OnPageChangeListener> all() {
        List<OnPageChangeListener> all = new ArrayList<>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        return all;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }
}
