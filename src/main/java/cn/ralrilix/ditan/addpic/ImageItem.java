/*
 * Holds one selected image's decoded bitmap for the shared selection list.
 */
package cn.ralrilix.ditan.addpic;

import android.graphics.Bitmap;

/**
 * 选中的一张图片
 */
public class ImageItem {
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
