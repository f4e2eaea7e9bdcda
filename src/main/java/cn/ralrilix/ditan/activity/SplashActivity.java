/*
 * Splash screen: it fades in the info text over one second, then after two seconds opens
 * QuanHomeActivity and finishes itself, unless it is not the task root, in which case it finishes
 * at once. A storage-permission flow runs through requestPermission, its XXPermissions callbacks,
 * showPermissionPop and doDelay. Only a full grant leads on to the home screen. The isShowPop and
 * isGoPermission flags are shared between these methods. showAgreeTips is a static helper that
 * builds an agreement dialog and reports which button was pressed through a PopBtnListener code.
 */
package cn.ralrilix.ditan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.PopBtnListener;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.torvirex.client.activity.R;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 启动引导页
 */
public class SplashActivity extends Activity {
    /**
     * Alias for the activity, used inside the anonymous listeners and runnables below.
     */
    private SplashActivity self = this;
    private boolean isShowPermissionPop = false;//权限是否显示过
    /**
     * Set to true once the library reports a quick denial, and never reset. From then on, the
     * popup adds a settings path to its text and its button opens system settings instead of
     * asking again.
     */
    private boolean isGoPermission;
    /**
     * Guard so only one permission popup is open at a time. It is cleared by close, ok and the
     * dismiss listener.
     */
    private boolean isShowPop = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Res.init runs before any view is inflated or initialised.
        Res.init(this);
        // The layout id comes from the overridable showView, and init depends on the views it
        // inflates.
        this.setContentView(this.showView());
        this.init();
        this.doGetData(0);
    }

    //渐显
    private void setTopAlpha(View view, float from, float to) {
        // A null view is ignored, so callers can pass the result of findViewById directly.
        if (view == null) {
            return;
        }
        // The true argument makes the animations in the set share its interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        //渐变效果,参数分别是开始,结束的透明度,取值0.0-1.0,0.0为完全透明
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        // 持续时间,单位是毫秒
        long duration = 1000;
        alphaAnimation.setDuration(duration);
        // Fill-after is set on the set, which is what gets started. Without it the view would jump
        // back from alpha 1 to its layout state when the second ends.
        animationSet.setFillAfter(true);//让动画保持在最后状态
        animationSet.addAnimation(alphaAnimation);
        view.startAnimation(animationSet);
    }

    protected void init() {
        // If info is absent from the splash layout, infoText is null: setTopAlpha tolerates that,
        // but postDelayed would not.
        TextView infoText = (TextView) findViewById(R.id.info);
        setTopAlpha(infoText, 0f, 1f);

        // Not the task root means other activities already sit below this one in the task, for
        // example when the launcher icon is tapped while the app is running. Finishing at once
        // returns the user to that stack.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // The runnable runs on the main thread after 2000 ms. The fade lasts 1000 ms, so the text
        // stays fully visible for about one second before the switch.
        infoText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewHelper.startsActivity(self, QuanHomeActivity.class);
                // Finishing after starting the home screen keeps the splash off the back stack.
                self.finish();
            }
        }, 2000);

    }

    /**
     * 阅读并同意提示，listener 回调 3 为退出，1 为同意，0 为关闭
     */
    public static void showAgreeTips(final Context context, int type, final PopBtnListener listener) {
        // Codes sent to the listener: 3 for quit, 1 for ok, 0 for the close area.
        final Dialog dialog = ViewHelper.getDialog(context);
        dialog.setContentView(R.layout.pop_agreetips);
        LinearLayout closep = (LinearLayout) dialog.findViewById(R.id.close);
        // With type 1 the close area is hidden, so only quit and ok can be reported.
        if (type == 1) {
            closep.setVisibility(View.GONE);
        }
        TextView tv = (TextView) dialog.findViewById(R.id.info);
        SpannableStringBuilder builder = new SpannableStringBuilder("欢迎您信任并使用喜购APP!\n我们非常重视您的个人信息及隐私保护，您的信任对我们很重要，请同意以下《喜购用户服务协议》及《隐私政策》，以便保障您的合法权益。");
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // ARGB link colour with the underline removed, so the spans read as coloured text.
                textPaint.setColor(0xFF5481AB);
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Opens the agreement page in RuleWebActivity through ViewHelper, with the URL and
                // the page title.
                ViewHelper.startsActivity(context, "http://www.app.example/help/agreement.html", "喜购用户服务协议", RuleWebActivity.class);
            }
        };
        final ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(0xFF5481AB);
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                ViewHelper.startsActivity(context, "http://www.app.example/help/privacy.html", "隐私政策", RuleWebActivity.class);
            }
        };
        // Offsets count UTF-16 chars with an exclusive end. 49 to 59 covers chars 49 to 58, the
        // first bracketed title with its brackets, and 60 to 66 covers chars 60 to 65, the second
        // one. Any edit to the text above shifts these and must be recounted.
        builder.setSpan(clickableSpan, 49, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan2, 60, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件

        // Each button dismisses first and then reports its code, so the listener runs with the
        // dialog already gone.
        dialog.findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.btnClick(3);
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.btnClick(1);
            }
        });

        closep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.btnClick(0);
            }
        });


        // Back returns true for both key down and key up, so it is swallowed and the dialog can
        // only be left through its buttons.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.show();
    }

    private void showPermissionPop() {
        // The popup needs a live activity window; it is skipped once the activity is finishing.
        if (self == null || self.isFinishing()) {
            return;
        }
        if (isShowPop) {
            return;
        }
        isShowPop = true;
        final Dialog dialog = ViewHelper.getDialog(self);
        dialog.setContentView(R.layout.pop_permission);
        TextView infoText = (TextView) dialog.findViewById(R.id.info);
        // The wording depends on whether the user must now grant the permission in system
        // settings.
        if (isGoPermission) {// 去设置页开启
            infoText.setText("您需要向我们授权存储空间权限才能正常访问省钱优品APP,设置路径:设置->应用管理->省钱优品->权限");
        } else {
            infoText.setText("您需要向我们授权存储空间权限才能正常访问省钱优品APP");
        }
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isShowPop = false;
                self.finish();
            }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ok button either opens system settings after a quick denial or asks for the
                // permissions again.
                if (self != null && !self.isFinishing()) {
                    if (isGoPermission) {
                        XXPermissions.gotoPermissionSettings(self);
                    } else {
                        requestPermission();
                    }
                    // The flag is cleared before dismiss; the dismiss listener clears it again.
                    isShowPop = false;
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowPop = false;
            }
        });
        dialog.show();
    }

    /**
     * 动态权限申请
     */
    public void requestPermission() {
        // Both storage permissions are asked for in one request.
        if (self == null || self.isFinishing()) {
            return;
        }

        XXPermissions.with(self)
            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    // isAll is true only when every requested permission is granted. A partial
                    // grant is treated like a denial and shows the popup.
                    if (isAll) {
                        doDelay();
                    } else {
                        showPermissionPop();
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    // Both branches show the popup; quick only changes what the popup offers by
                    // setting isGoPermission first.
                    if (quick) {
                        isGoPermission = true;
                        showPermissionPop();
                    } else {
                        showPermissionPop();
                    }
                }
            });

    }

    private void doDelay() {
        // The grant is re-checked before moving on. If it is missing, the request starts again,
        // looping through the popup until both permissions are held or the user closes it.
        boolean result =
            XXPermissions.isHasPermission(self, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!result) {
            requestPermission();
            return;
        }

        // Nothing is started once the activity is already finishing.
        if (self == null || self.isFinishing()) {
            return;
        }
        ViewHelper.startsActivity(self, QuanHomeActivity.class);
        // 销毁
        self.finish();
    }

    /**
     * 服务器返回值
     */
    public void doCompelt(ResultData data) {

    }


    /**
     * 请求数据
     */
    protected void doGetData(int resultId) {

    }


    /**
     * 显示传递布局
     */
    public int showView() {
        // Subclasses can override this to supply another layout, which onCreate then inflates.
        return R.layout.splash;
    }

}
