/*
 * Callback for a popup button press, identifying the button by position.
 */
package cn.ralrilix.ditan.biz;

public interface PopBtnListener {
    void btnClick(int position);
}
