package cn.ralrilix.ditan.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Smart image source user this interface. e.g. {@link WebImage}
 * 
 * 
 */

public interface SmartImage {

	/**
	 * get smart image's bitmap from cache
	 * 
	 * @return
	 */
	public Bitmap getBmFromCache();

	/**
	 * mainly use WebImage
	 * 
	 * @param context
	 * @return
	 */
	public Bitmap getBitmap(Context context);

}
