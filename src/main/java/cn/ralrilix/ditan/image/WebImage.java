/*
 * SmartImage for a remote url. getBitmap tries the cached local file first; on a miss it downloads
 * the image and stores it as PNG bytes for the next call. A failed download returns null and
 * caches nothing.
 */
package cn.ralrilix.ditan.image;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ralrilix.ditan.biz.DirectoryContent;
import cn.ralrilix.ditan.biz.LocalFileStore;
import cn.ralrilix.ditan.utils.Util;

/**
 * 远程图片: 先查本地缓存文件, 没有时下载并存入缓存
 */
public class WebImage implements SmartImage {
	private String url;

	public WebImage(String url) {
		this.url = url;
	}

	/**
	 * 图片类型由SmartImageView.doBitmap处理, 这里只按地址加载
	 */
	public WebImage(String url, int picType) {
		this(url);
	}

	public Bitmap getBmFromCache() {
		return LocalFileStore.getBitmapFromSd(url);
	}

	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = getBmFromCache();
		if (bitmap == null) {
			bitmap = DirectoryContent.downloadImage(url);
			if (bitmap != null) {
				LocalFileStore.saveCachedFile(url, Util.bmpToByteArray(bitmap));
			}
		}
		return bitmap;
	}
}
