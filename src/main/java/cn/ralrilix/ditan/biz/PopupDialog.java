/*
 * Builds modal one-button and two-button dialogs from the pop_onebtn and pop_twobtn layouts. Views
 * are looked up by name through Res, and clicks are routed to an IButtonClickListener. The shorter
 * one-button overloads all delegate to the five-argument one, which blocks the back key and
 * returns the Dialog. The confirm button reports position 0, and the two-button dialog's cancel
 * button reports 1.
 */
package cn.ralrilix.ditan.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralrilix.ditan.addpic.Res;

import java.io.Serializable;

/**
 * pop dialog
 */
public class PopupDialog {
    public static final int popTextSize = 18;
    public static final int popMinTextSize = 14;
    public static final String POPUP_NET_ERR = "NETERR";
    public static boolean isEditPop = false; //当前对话框是否为输入框对话框(用于对话框输入时,监听键盘)
    public static Activity showContext = null;
    /**
     * 判断对话框是否可以显示
     * - 上下文是否存在
     */
    public static void isContextFinish(Context activ) {
        if (activ == null) {
            return;
        }
        // The cast requires the Context to be an Activity. Any other Context type throws
        // ClassCastException before a dialog is built.
        Activity a = (Activity) activ;
        if (a == null || a.isFinishing()) {

        }
    }

    /**
     * 只有一个button
     *
     * @param activity 上下文
     * @param info     提示信息
     */
    public static void showOneBtnPop(Context activity, String info, IButtonClickListener okLsn) {
        // Delegates with no bitmap and no button text.
        showOneBtnPop(activity, info, null, null, okLsn);
    }

    /**
     * 只有一个button
     *
     * @param activ   上下文
     * @param info    提示信息
     * @param btnText 按钮文本
     * @param okLsn   点击监听
     */
    public static void showOneBtnPop(Context activ, String info, String btnText, final
    IButtonClickListener okLsn) {
        showOneBtnPop(activ, info, null, btnText, okLsn);
    }

    public static void showOneBtnPop(Context activ, String info, Bitmap resource, final
    IButtonClickListener okLsn) {
        showOneBtnPop(activ, info, resource, null, okLsn);
    }

    /**
     * 带图片的弹出框
     *
     * @param activ    上下文
     * @param info     提示信息
     * @param resource 图像
     * @param btnText  按钮文本
     * @param okLsn    点击监听
     */
    public static Dialog showOneBtnPop(Context activ, String info, Bitmap resource, String
            btnText, final IButtonClickListener okLsn) {
        isContextFinish(activ);
        final Dialog d = ViewHelper.getDialog(activ);
        d.setContentView(Res.getLayoutID("pop_onebtn"));

        // Widget ids are resolved by name, so the layout must contain views named info, ok and
        // close.
        TextView infoText = (TextView) d.findViewById(Res.getWidgetID("info"));
        infoText.setText(info);
        Button button = (Button) d.findViewById(Res.getWidgetID("ok"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports position 0 with a null value.
                d.dismiss();
                if (okLsn != null) {
                    okLsn.onDlgBtnClick(0, null);
                }
            }
        });
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming BACK keeps the dialog open, so only the ok button or the close view
                // can dismiss it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        d.findViewById(Res.getWidgetID("close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close view dismisses without calling okLsn.
                d.dismiss();
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        d.show();

        return d;
    }


    public static void showTwoBtnPop(Context activ, String info, IButtonClickListener
            okListener) {
        isContextFinish(activ);
        final Dialog d = ViewHelper.getDialog(activ);
        d.setContentView(Res.getLayoutID("pop_twobtn"));

        TextView infoText = (TextView) d.findViewById(Res.getWidgetID("info"));
        // Null or empty info keeps the layout's default text.
        if (!TextUtils.isEmpty(info)) {
            infoText.setText(info);
        }

        TextView okText = (TextView) d.findViewById(Res.getWidgetID("ok"));
        TextView quitText = (TextView) d.findViewById(Res.getWidgetID("quit"));
        final IButtonClickListener listener = okListener;
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // okListener must be non-null, since both buttons call it without a check. ok
                // reports 0 and quit reports 1, both with an empty value, before the dialog is
                // dismissed.
                listener.onDlgBtnClick(0, "");
                d.dismiss();
            }
        });
        quitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDlgBtnClick(1, "");
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Receives the clicked button's position and an optional value.
     */
    public interface IButtonClickListener extends Serializable {
        void onDlgBtnClick(final int pos, String value);
    }
}
