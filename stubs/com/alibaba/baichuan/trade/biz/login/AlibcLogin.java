// Stand-in for the Alibaba Baichuan login (Taobao sign-in): no sign-in service here; showLogin logs in the local
// account of account.properties next to this class and answers onSuccess on the main thread.
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.model.Session;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AlibcLogin {
    private static AlibcLogin instance;
    private Session session;

    public static AlibcLogin getInstance() {
        if (instance == null) {
            instance = new AlibcLogin();
        }
        return instance;
    }

    public boolean isLogin() {
        return session != null;
    }

    public Session getSession() {
        return session;
    }

    public void showLogin(final AlibcLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties account = new Properties();
                // With no account.properties the stream is null and load throws, so showLogin
                // answers onFailure(-1, ...) where the real SDK would show a sign-in screen.
                try (InputStream in = AlibcLogin.class.getResourceAsStream("account.properties")) {
                    account.load(new InputStreamReader(in, "UTF-8"));
                } catch (Exception e) {
                    callback.onFailure(-1, String.valueOf(e));
                    return;
                }
                Session s = new Session();
                s.nick = account.getProperty("nick");
                s.openId = account.getProperty("openId");
                s.avatarUrl = account.getProperty("avatarUrl");
                s.openSid = account.getProperty("openSid");
                session = s;
                callback.onSuccess(0, "", "");
            }
        });
    }
}
