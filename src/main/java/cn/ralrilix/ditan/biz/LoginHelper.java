/*
 * Sends third-party login details to the backend's user/register call through DM.process. When the
 * reply arrives, it either shows the server's error as a toast or stores the returned user in
 * GlobalData, then notifies the caller's LoginListener. It also runs the version check against
 * index/vercheck; when the server offers a download URL, it shows an update dialog that hands the
 * URL to UpdateApk. One lazily created instance is shared through instance(), and results arrive
 * asynchronously through ITaskListener callbacks.
 */
package cn.ralrilix.ditan.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.data.GlobalData;

import java.io.Serializable;

public class LoginHelper {
    /**
     * Shared instance, created on the first call to instance().
     */
    private static LoginHelper loginHelper;

    /**
     * 替换商店地址中用户ID栏位
     */
    public String doStoreShopUrl(Context activ, String url) {
        // For example, with uid 42 the placeholder becomes "42a", so "?u=%USERID%" turns into
        // "?u=42a". Every occurrence of the placeholder is replaced.
        if (!TextUtils.isEmpty(url) && url.contains("%USERID%")) {
            String nick = GlobalData.userBean.getUid(activ) + "a";
            url = url.replace("%USERID%", nick);
        }

        return url;
    }

    /**
     * 用户登录成功后保存返回的数据
     */
    public void doLoginData(Context activity, ResultData data) {
        int lotteryNum = 0;
        // An empty or absent count leaves 0. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(data.getString("newlotterynum"))) {
            lotteryNum = Integer.valueOf(data.getString("newlotterynum"));
        }
        // The nested response.user model is the part handed to GlobalData.initUserData at the end.
        ModelBean userBean = data.getModel("response").getModel("user");
        data.getModel("response").getList("diy");
        ModelBean dataJson = new ModelBean();


        //返利周期内信息数据
        dataJson.setArrayList("myrebate_content", data.getModel("response").getList
                ("myrebate_content"));

        //分享送抽奖机会信息
        dataJson.setArrayList("score2_content", data.getModel("response").getList
                ("score2_content"));

        //现金变动信息
        dataJson.setArrayList("cash_content", data.getModel("response").getList("cash_content"));

        //点积变动信息
        dataJson.setArrayList("score_content", data.getModel("response").getList("score_content"));

        //消息列表
        dataJson.setArrayList("message_list", data.getModel("response").getList("message_list"));


        // Stores the logged-in user globally. loginResult notifies its listener only after this
        // returns.
        GlobalData.initUserData(activity, userBean);
    }

    public static LoginHelper instance() {
        if (loginHelper == null) {
            loginHelper = new LoginHelper();
        }
        return loginHelper;
    }

    public void doSinaLogin(Context activity, String name, String avarter, String uid, final
    LoginListener listener) {
        // Delegates with openType 0. The longer overload sends type "0" to the server whatever
        // openType is.
        doSinaLogin(activity, 0, name, avarter, uid, listener);
    }

    /**
     * 开放登录到后台
     */
    public void doSinaLogin(final Context activ, int openType, String name, String avarter, final
    String uid, final LoginListener listener) {
        // A missing name or uid ends the login with null at once, with no network call. The
        // listener must be non-null on this path.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(uid)) {
            listener.loginFinished(null);
            return;
        }
        InputData param = new InputData();
        // Name and nick are Uri-encoded, while the avatar and openid are sent as given.
        param.set("name", Uri.encode(name));
        param.set("type", "0");
        param.set("avatar", avarter);
        param.set("nick", Uri.encode(name));
        param.set("openid", uid);
        // The reply goes to loginResult, which updates GlobalData and then calls the listener.
        DM.process("user/register", param, new ITaskListener() {
            @Override
            public void taskFinished(ResultData data) {
                loginResult(activ, data, listener);
            }
        }, activ);
    }


    public void doLoginQQ(Context activ, String name, String avarter, final String uid,
                          final String sex,
                          final LoginListener listener) {
        doLoginQQ(activ, 0, name, avarter, uid, sex, listener);
    }

    public void doLoginQQ(final Context activ, int openType, String name, String avarter, final
    String uid, final String sex, final LoginListener listener) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(uid)) {
            listener.loginFinished(null);
            return;
        }
        InputData param = new InputData();
        param.set("name", Uri.encode(name));
        param.set("type", "0");
        param.set("avatar", avarter);
        // Same request as the Sina login apart from the added sex field. Both go to user/register.
        param.set("sex", sex);
        param.set("nick", Uri.encode(name));
        param.set("openid", uid);
        DM.process("user/register", param, new ITaskListener() {
            @Override
            public void taskFinished(ResultData data) {
                loginResult(activ, data, listener);
            }
        }, activ);
    }

    private void loginResult(Context activ, ResultData data, final LoginListener listener) {
        // A null reply means the request produced no result, and the listener receives null.
        if (data == null && listener != null) {
            listener.loginFinished(null);
            return;
        }
        //错误处理
        if (data.getModel("response") != null && data.getModel("response").getModel("error") !=
                null) {
            String errorDesc = data.getModel("response").getModel("error").getString
                    ("errordesc");
            if (!TextUtils.isEmpty(errorDesc) && activ != null) {
                Toast.makeText(activ, errorDesc, Toast.LENGTH_LONG).show();
                listener.loginFinished(null);
                return;
            }
        }

        doLoginData(activ, data); //用户信息更新
        if (listener != null) {
            listener.loginFinished(data); //注册或登录
        }
    }

    /**
     * 检查版本更新
     *
     * @param isTask 是否为后台任务 1 是 0 否
     */
    public void checkVersionUpdata(final Activity activity, final int isTask, final PopupDialog
                                   .IButtonClickListener okListener) {
        InputData param = new InputData();
        DM.process("index/vercheck", param, new ITaskListener() {
            @Override
            public void taskFinished(ResultData result) {
                // With no reply the method does nothing, even when the user started the check.
                if (result == null) {
                    return;
                }
                ModelBean data = result.getModel("response");
                // s == 200 means the check succeeded, and an empty url means no newer version
                // exists. For a background check (isTask 1), okListener receives position 0 so the
                // caller can continue. Otherwise a toast tells the user they are up to date.
                if (data.getInt("s") == 200) {   //请求成功
                    if (TextUtils.isEmpty(data.getString("url"))) {   //表示没有最新版本
                        if (isTask == 1) {
                            okListener.onDlgBtnClick(0, "");
                        } else {
                            Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // doUpdataApk shows nothing when the device is not on WiFi.
                        doUpdataApk(activity, data);
                    }
                } else {
                    String msg = data.getString("log");
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, activity);
    }

    /**
     * 根据服务器返回下载最新版本
     */
    public boolean doUpdataApk(final Activity activ, final ModelBean bean) {
        // The update is offered only over WiFi and only when a url is present. The method returns
        // true once the dialog is shown.
        if (!ViewHelper.isWiFiActive(activ)) {
            return false;
        }
        if (bean == null || TextUtils.isEmpty(bean.getString("url"))) {
            return false;
        }
        final Dialog dialog = ViewHelper.getDialog(activ);
        dialog.setContentView(Res.getLayoutID("pop_update"));

        TextView infoText = (TextView) dialog.findViewById(Res.getWidgetID("info"));
        if (!TextUtils.isEmpty(bean.getString("log"))) {
            infoText.setText(bean.getString("log"));
        }
        TextView okText = (TextView) dialog.findViewById(Res.getWidgetID("ok"));
        TextView quitText = (TextView) dialog.findViewById(Res.getWidgetID("quit"));
        // With force 1, declining the update also finishes the calling activity.
        final int force = bean.getInt("force");   //是否强制安装

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download is started through UpdateApk with an empty callback, and the dialog
                // is dismissed right after starting it.
                UpdateApk.doApk(activ, bean.getString("url"), new ITaskListener() {
                    @Override
                    public void taskFinished(ResultData result) {

                    }
                });
                dialog.dismiss();
            }
        });
        quitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (force == 1) {
                    activ.finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Receives the server reply on success, or null when input was missing, the request gave no
     * result, or the server sent an error description.
     */
    public interface LoginListener extends Serializable {
        void loginFinished(ResultData result);
    }
}
