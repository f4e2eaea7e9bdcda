/*
 * Detects the Home key through the system close-dialogs broadcast whose reason extra is "homekey".
 * A single receiver is held in a static field, and registering again first unregisters the
 * previous receiver.
 */
package cn.ralrilix.ditan.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键: 系统因Home键关闭对话框时会发出广播
 */
public class HomeReceiverUtil {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private static BroadcastReceiver mHomeKeyReceiver = null;

	public interface HomeKeyListener {
		public void homeKey();
	}

	public static void registerHomeKeyReceiver(Context context, final HomeKeyListener listener) {
		unregisterHomeKeyReceiver(context);
		mHomeKeyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Closing system dialogs for any other reason is ignored, so only the Home key
				// reaches the listener.
				if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
						&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
					listener.homeKey();
				}
			}
		};
		context.registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * 没有注册时什么也不做
	 */
	public static void unregisterHomeKeyReceiver(Context context) {
		if (mHomeKeyReceiver != null) {
			try {
				context.unregisterReceiver(mHomeKeyReceiver);
			} catch (IllegalArgumentException e) {
				// 已经注销
			}
			// The field is cleared even if the receiver was already gone, so a later call does
			// nothing.
			mHomeKeyReceiver = null;
		}
	}
}
