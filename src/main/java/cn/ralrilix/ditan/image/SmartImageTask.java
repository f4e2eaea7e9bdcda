/*
 * Runnable that loads a SmartImage's bitmap on whatever thread runs it, then posts the bitmap and
 * its url to a handler bound to the main looper, so onComplete runs on the UI thread. Subclasses
 * override onComplete to use the result. If no handler was set, the bitmap is dropped.
 */
package cn.ralrilix.ditan.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在线程池里加载图片, 结果交回主线程
 */
public class SmartImageTask implements Runnable {
	private static final int BITMAP_READY = 0;

	private Context context;
	private SmartImage image;
	private String url;
	private OnCompleteHandler onCompleteHandler;

	public static class OnCompleteHandler extends Handler {
		public OnCompleteHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			onComplete((Bitmap) msg.obj, msg.getData().getString("url"));
		}

		public void onComplete(Bitmap bitmap, String url) {
		}
	}

	public interface OnCompleteListener {
		public void onComplete();
	}

	public SmartImageTask(Context context, SmartImage image, String url) {
		this.context = context;
		this.image = image;
		this.url = url;
	}

	public void setOnCompleteHandler(OnCompleteHandler handler) {
		this.onCompleteHandler = handler;
	}

	@Override
	public void run() {
		if (image != null) {
			complete(image.getBitmap(context));
		}
	}

	private void complete(Bitmap bitmap) {
		if (onCompleteHandler != null) {
			Message msg = onCompleteHandler.obtainMessage(BITMAP_READY, bitmap);
			// The url travels in the message's data bundle and the bitmap in obj; handleMessage
			// reads both back.
			msg.getData().putString("url", url);
			onCompleteHandler.sendMessage(msg);
		}
	}
}
