// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7): the framework's own copy in android-all
// does the work (Adapter, ViewHolder, SCROLL_STATE_DRAGGING come from it).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub's listener has only onScrolled, unlike the library's, which also has
     * onScrollStateChanged.
     */
    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public void addOnScrollListener(final OnScrollListener listener) {
        super.addOnScrollListener(new com.android.internal.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(com.android.internal.widget.RecyclerView recyclerView, int dx, int dy) {
                listener.onScrolled(RecyclerView.this, dx, dy);
            }
        });
    }
}
