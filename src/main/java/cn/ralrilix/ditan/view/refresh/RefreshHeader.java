/*
 * Hooks a header implements to react to pulling, refreshing, completion, reset and drag position
 * changes.
 */
package cn.ralrilix.ditan.view.refresh;

public interface RefreshHeader {
    void pull();

    void refreshing();

    void complete();

    void reset();

    void onPositionChange(float fraction, float oldFraction, float maxDragHeight, boolean isDragging, RefreshLayout.State state);

}
