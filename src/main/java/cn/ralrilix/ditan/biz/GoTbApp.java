/*
 * Shows a short animated waiting dialog and, two seconds later, opens an item or URL through
 * ViewHelper. Each public entry posts its work to the UI thread, stores the target in static
 * fields (tbUrl or quanItemId), shows the dialog and queues a delayed message on one static
 * MyHandler. The handler then launches the target, dismisses the dialog and clears the fields.
 * While popShowing is true, new calls return without effect; handling any queued message clears
 * it.
 */
package cn.ralrilix.ditan.biz;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.torvirex.client.activity.R;

import java.lang.ref.WeakReference;

public class GoTbApp {
    private static String tbUrl;
    private static String quanItemId = "";
    private static Dialog quanDialog;
    private static MyHandler quanHandler;
    /**
     * Set only when the dialog is created, so it stays false for a finishing activity even though
     * the caller still queues its delayed launch message.
     */
    private static boolean popShowing;

    private static void showGoTbAppPop(final BaseActivity activity, final int type) {
        showGoTbAppPop(activity, type, "");
    }
    private static void showGoTbAppPop(final BaseActivity activity, final int type, final String price) {
        // Created inside runOnUiThread work, so the no-argument Handler binds to the main looper.
        if (quanHandler == null) {
            quanHandler = new MyHandler();
        }
        // Rebinding on every call points the handler at the latest activity; the weak reference
        // lets that activity be collected while a message is pending.
        quanHandler.init(activity);
        if (popShowing == false && activity != null && !activity.isFinishing()) {
            popShowing = true;
            // Message 3 only clears popShowing; it is queued with the same 2000 ms delay as the
            // caller's message 1 or 2.
            quanHandler.sendEmptyMessageDelayed(3, 2000);
            quanDialog = ViewHelper.getDialog(activity, 0.6f);
            quanDialog.setContentView(R.layout.pop_gotbapp);
            final ImageView loading = (ImageView) quanDialog
                    .findViewById(R.id.image);
            // The animation setup is queued on the view, so it runs after this method has called
            // show().
            loading.post(new Runnable() {
                @Override
                public void run() {
                    loading.setBackgroundResource(R.drawable.gotb_fram_anim);
                    AnimationDrawable d = (AnimationDrawable) loading
                            .getBackground();
                    d.start();
                }
            });

            quanDialog.show();
        }
    }

    /**
     * Returns a constant false that says nothing about the launch; quanItemId is stored before
     * message 2 is queued, and message 2 reads it 2000 ms later.
     */
    public static boolean quanItemIdOpenTbApp(final BaseActivity activity,
                                              final String itemId, final String quanPrice) {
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
        return false;
    }

    public static boolean quanDataokeOpenTbApp(final BaseActivity activity,
                                               final String url, final String price) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popShowing) {
                    return;
                }
                tbUrl = url;
                showGoTbAppPop(activity, 2, price);
                quanHandler.sendEmptyMessageDelayed(1, 2000);
            }
        });
        return false;
    }

    public static boolean flgoodsOpenTbApp(final BaseActivity activity,
                                           final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popShowing) {
                    return;
                }
                // "a;b;c" and "a;x" launch "a"; "a;xy" or a URL without ";" launches the whole
                // string.
                String[] urlParts = url.split(";");
                if (urlParts.length == 3) {
                    tbUrl = urlParts[0];
                } else if (urlParts.length == 2 && urlParts[1].length() == 1) {
                    tbUrl = urlParts[0];
                } else {
                    tbUrl = url;
                }
                showGoTbAppPop(activity, 1);
                quanHandler.sendEmptyMessageDelayed(1, 2000);
            }
        });
        return false;
    }

    /**
     * Unlike the other entries this one returns true, again regardless of whether anything is
     * launched.
     */
    public static boolean urlOpenTbApp(final BaseActivity activity,
                                       final String url) {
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
     * Every message first clears popShowing; if the activity has been collected, nothing is
     * launched and the dialog fields are left as they are.
     */
    static class MyHandler extends Handler {
        WeakReference<BaseActivity> mActivityReference;

        public void init(BaseActivity activity) {
            mActivityReference = new WeakReference<BaseActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            popShowing = false;
            final BaseActivity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 3:
                        popShowing = false;
                        break;
                    case 2:
                        // The item opens before the finishing check, so a finishing but still
                        // reachable activity still launches it and only the dialog handling is
                        // skipped.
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
                    case 1:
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
                }

            }
            super.handleMessage(msg);
        }
    }


}
