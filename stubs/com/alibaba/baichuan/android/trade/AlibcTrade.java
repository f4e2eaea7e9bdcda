// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade: opens the page it is given, into the WebView passed
// (with the clients passed), else through an ACTION_VIEW intent, then answers the callback.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    /**
     * This stub ignores bizCode, showParams, taokeParams and exParams (and pageName in openByUrl),
     * unlike the SDK, which uses showParams to choose how the page opens.
     */
    public static void openByBizCode(Activity activity, AlibcBasePage page, WebView webView,
            WebViewClient webViewClient, WebChromeClient webChromeClient, String bizCode,
            AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> exParams,
            AlibcTradeCallback callback) {
        open(activity, page.getUrl(), webView, webViewClient, webChromeClient, callback);
    }

    public static void openByUrl(Activity activity, String pageName, String url, WebView webView,
            WebViewClient webViewClient, WebChromeClient webChromeClient, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        open(activity, url, webView, webViewClient, webChromeClient, callback);
    }

    private static void open(Activity activity, String url, WebView webView, WebViewClient webViewClient,
            WebChromeClient webChromeClient, AlibcTradeCallback callback) {
        if (webView != null) {
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            webView.loadUrl(url);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                callback.onFailure(-1, e.getMessage());
                return;
            }
        }
        callback.onTradeSuccess(new AlibcTradeResult());
    }
}
