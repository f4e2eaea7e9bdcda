/*
 * Downloads an image by url through DirectoryContent, returning null on failure.
 */
package cn.ralrilix.ditan.utils;

import android.graphics.Bitmap;

import cn.ralrilix.ditan.biz.DirectoryContent;

/**
 * 网络工具
 */
public class HttpUtil {

	/**
	 * 下载图片, 失败时返回null
	 */
	public static Bitmap getImageBitmap(String url) {
		return DirectoryContent.downloadImage(url);
	}
}
