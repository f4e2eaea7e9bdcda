/*
 * Encodes a bitmap as PNG bytes at quality 100, optionally recycling the bitmap afterwards.
 */
package cn.ralrilix.ditan.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具
 */
public class Util {

	/**
	 * 图片压缩为字节数组, 不回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp) {
		return bmpToByteArray(bmp, false);
	}

	/**
	 * 图片压缩为字节数组
	 * 
	 * @param needRecycle
	 *            压缩后是否回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		// Recycling runs after compress has written the bytes; the caller must not draw the bitmap
		// after this.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
