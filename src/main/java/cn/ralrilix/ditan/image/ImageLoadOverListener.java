/*
 * Callback handed the bitmap once a remote image has finished loading.
 */
package cn.ralrilix.ditan.image;

import android.graphics.Bitmap;

public interface ImageLoadOverListener {

	public void loadComplete(Bitmap bitmap);
}
