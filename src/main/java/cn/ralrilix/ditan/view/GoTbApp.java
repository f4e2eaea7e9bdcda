/*
 * Shows a short prompt dialog before opening a product in the Taobao app or through
 * ViewHelper.baichuanOpenUrl, using static state shared by all callers. Each public method checks
 * its input, then on the UI thread stores the target in tbUrl or quanItemId, shows the prompt and
 * queues a message for two seconds later. MyHandler handles that message by clearing popShowing,
 * opening the stored target, dismissing the prompt and resetting the stored target. A second
 * message queued at the same delay only clears popShowing.
 */
package cn.ralrilix.ditan.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;

import java.lang.ref.WeakReference;

public class GoTbApp {
	private static Dialog quanDialog;
	private static String tbUrl;
	private static String quanItemId = "";
	private static boolean popShowing = false;
	private static MyHandler quanHandler;

	private static void showGoTbAppPop(BaseActivity activity, int type) {
		showGoTbAppPop(activity, type, "");
	}

	/**
	 * Must run before a caller posts to quanHandler, since the handler is created lazily here. The
	 * handler's activity reference is replaced on every call, even one that then returns without
	 * showing.
	 */
	private static void showGoTbAppPop(final BaseActivity activity, int type, String price) {
		if (quanHandler == null) {
			quanHandler = new MyHandler();
		}
		quanHandler.init(activity);

		// popShowing is true while a prompt is showing. A second call in that window shows nothing,
		// and its caller queues no jump either (each caller returns first while popShowing is set).
		if (popShowing || activity == null || activity.isFinishing()) {
			return;
		}
		popShowing = true;
		// Releases popShowing after two seconds even if no open message is queued.
		quanHandler.sendEmptyMessageDelayed(3, 2000);

		quanDialog = ViewHelper.getDialog(activity, 0.6f);
		quanDialog.setContentView(R.layout.gotbapp);
		TextView infoText = (TextView) quanDialog.findViewById(R.id.info);
		TextView title = (TextView) quanDialog.findViewById(R.id.name);
		// Types 1 and 3 set their own title and text. Type 2 keeps the layout's title and shows
		// the price when one is given; for example, price "19.9" shows 券后¥19.9.
		switch (type) {
		case 1:
			title.setText("喜购带你拿返利");
			infoText.setText("最高返50%");
			break;
		case 2:
			if (TextUtils.isEmpty(price)) {
				infoText.setText("先领券再购买，一省到底！");
			} else {
				infoText.setText("券后¥" + price);
			}
			break;
		case 3:
			title.setText("喜购带你去淘宝");
			infoText.setText("最高省80%");
			break;

		default:
			break;
		}

		quanDialog.show();
	}

	/**
	 * 显示领券提示框，2秒后通过百川打开商品
	 */
	public static boolean quanItemIdOpenTbApp(final BaseActivity activity,
			final String itemId, final String quanPrice) {
		// Unlike the other entry points, this one checks neither that Taobao is installed nor that
		// itemId is set. It returns true even when the posted task later finds a prompt showing
		// and does nothing.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (popShowing) {
					return;
				}
				showGoTbAppPop(activity, 2, quanPrice);
				quanItemId = itemId;

				quanHandler.sendEmptyMessageDelayed(2, 2000);
			}
		});
		return true;
	}

	/**
	 * 淘宝已安装时显示领券提示框，2秒后打开淘宝
	 */
	public static boolean quanDataokeOpenTbApp(final BaseActivity activity,
			final String url, final String quanPrice) {
		// False means nothing was scheduled; true only means the task was posted, since it may
		// still return early while popShowing is set.
		if (!GlobalData.getExistTaobaoApp(activity) || TextUtils.isEmpty(url)) {
			return false;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (popShowing) {
					return;
				}
				tbUrl = url;
				showGoTbAppPop(activity, 2, quanPrice);

				quanHandler.sendEmptyMessageDelayed(1, 2000);
			}
		});
		return true;
	}

	/**
	 * 淘宝已安装时显示返利提示框，2秒后打开淘宝
	 */
	public static boolean flgoodsOpenTbApp(final BaseActivity activity,
			final String wurl) {
		if (!GlobalData.getExistTaobaoApp(activity) || TextUtils.isEmpty(wurl)) {
			return false;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (popShowing) {
					return;
				}
				// split drops trailing empty parts. "a;b;c" gives three parts and opens "a", and
				// "a;1" gives two parts with a one-character tail and opens "a". For "a;bc" or
				// "a;", the whole string is opened.
				if (wurl.contains(";")) {
					String[] urlParts = wurl.split(";");
					if (urlParts.length == 3) {
						tbUrl = urlParts[0];
					} else if (urlParts.length == 2 && urlParts[1].length() == 1){
						tbUrl = urlParts[0];
					}else{
						tbUrl = wurl;
					}
				}else{//如果不是用分号拼接的，直接跳转到该地址
					tbUrl = wurl;
				}
				showGoTbAppPop(activity, 1);

				quanHandler.sendEmptyMessageDelayed(1, 2000);
			}
		});
		return true;
	}

	/**
	 * 淘宝已安装时显示提示框，2秒后打开淘宝
	 */
	public static boolean urlOpenTbApp(final BaseActivity activity,
			final String url) {
		if (!GlobalData.getExistTaobaoApp(activity) || TextUtils.isEmpty(url)) {
			return false;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (popShowing) {
					return;
				}
				tbUrl = url;
				showGoTbAppPop(activity, 3);

				quanHandler.sendEmptyMessageDelayed(1, 2000);
			}
		});
		return true;
	}

	/**
	 * Created on the UI thread inside showGoTbAppPop, so its messages run there. It holds the
	 * activity only weakly; once that is collected, a message only clears popShowing.
	 */
	static class MyHandler extends Handler {
		WeakReference<BaseActivity> mActivityReference;

		public void init(BaseActivity activity) {
			mActivityReference = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message clears popShowing, so whichever of the two messages queued at the same
			// delay arrives first frees the next prompt.
			popShowing = false;
			final Activity activity = mActivityReference.get();
			if (activity != null)
				switch (msg.what) {
				case 1:
					// The app is opened before the finishing check; for a finishing activity, the
					// stored URL and dialog reference are dropped without dismissing.
					ViewHelper.startTaobaoApp(activity, tbUrl);

					if (activity == null || activity.isFinishing()) {
						tbUrl = "";
						quanDialog = null;
						return;
					}
					if (quanDialog != null && quanDialog.isShowing()) {
						quanDialog.dismiss();
					}
					tbUrl = "";
					quanDialog = null;
					break;
				case 2:
					ViewHelper.baichuanOpenUrl(activity, quanItemId);

					if (activity == null || activity.isFinishing()) {
						quanDialog = null;
						quanItemId = "";
						return;
					}
					if (quanDialog != null && quanDialog.isShowing()) {
						quanDialog.dismiss();
					}
					quanDialog = null;
					quanItemId = "";
					break;
				case 3:// pop启动后2秒才能再次弹出pop
					popShowing = false;
					break;
				default:
					break;
				}
			super.handleMessage(msg);
		}
	}
}
