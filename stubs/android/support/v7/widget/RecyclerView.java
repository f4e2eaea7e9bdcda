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
}
