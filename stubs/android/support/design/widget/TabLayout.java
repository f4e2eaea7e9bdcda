// Stand-in for android.support.design.widget.TabLayout (design library): a scrolling row of text tabs, the chosen
// one in colour and underlined; setupWithViewPager makes one tab a page, titled by getPageTitle, and keeps tabs
// and pages in step both ways.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    /**
     * In this stub the chosen and normal tab colours and the indicator colour are fixed, unlike
     * the library, which takes them from attributes such as tabSelectedTextColor and
     * tabIndicatorColor.
     */
    private static final int SELECTED_COLOR = 0xFFE6392E;
    private static final int NORMAL_COLOR = 0xFF333333;
    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicator = new Paint();
    private Tab selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(SELECTED_COLOR);
    }

    public class Tab {
        private final int position;
        private final TextView view;

        Tab(int position, CharSequence text) {
            this.position = position;
            view = new TextView(getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(NORMAL_COLOR);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            view.setPadding(pad, 0, pad, 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(Tab.this);
                }
            });
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * This stub builds the tabs once, unlike the library's TabLayout, which also watches the
     * adapter and rebuilds the tabs when its data changes.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        tabs.clear();
        strip.removeAllViews();
        selected = null;
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(i, viewPager.getAdapter().getPageTitle(i));
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
        addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager));
        if (count > 0) {
            selectTab(tabs.get(viewPager.getCurrentItem()));
        }
    }

    void selectTab(Tab tab) {
        List<OnTabSelectedListener> all = new ArrayList<>(listeners);
        if (tab == selected) {
            for (OnTabSelectedListener l : all) {
                l.onTabReselected(tab);
            }
            return;
        }
        Tab old = selected;
        selected = tab;
        if (old != null) {
            old.view.setTextColor(NORMAL_COLOR);
            for (OnTabSelectedListener l : all) {
                l.onTabUnselected(old);
            }
        }
        tab.view.setTextColor(SELECTED_COLOR);
        final View v = tab.view;
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0);
            }
        });
        invalidate();
        for (OnTabSelectedListener l : all) {
            l.onTabSelected(tab);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected != null) {
            View v = selected.view;
            float h = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(strip.getLeft() + v.getLeft(), getHeight() - h, strip.getLeft() + v.getRight(), getHeight(), indicator);
        }
    }

    /** Selects the tab of the page the pager shows. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        /**
         * Empty in this stub, unlike the library's listener, which slides the indicator and
         * scrolls the tab row as the page moves.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position < tabLayout.tabs.size() && tabLayout.tabs.get(position) != tabLayout.selected) {
                tabLayout.selectTab(tabLayout.tabs.get(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** Moves the pager to the chosen tab. */
    public static class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {
        private final ViewPager viewPager;

        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabSelected(Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }
}
