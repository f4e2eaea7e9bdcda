/*
 * Callback that receives a result code when a cart or favourites reload finishes.
 */
package cn.ralrilix.ditan.views;

/**
 * 刷新淘宝购物车或收藏完成后的回调
 */
public interface LoadTbCartFavFinishListener {
	public void finish(int resultCode);
}
