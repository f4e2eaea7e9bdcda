/*
 * Web page screen. init creates a WebView in code, adds it to weblayout, and sets the title bar
 * from GlobalData.title. initWeb reads the URL from the intent, enables JavaScript and DOM
 * storage, and registers a JavaScript bridge named invokeAndroids. It then passes the URL, WebView
 * and both clients to ViewHelper.baichuanOpenUrl. The chrome client drives the progress bar. The
 * web client logs page events, cancels on SSL errors, and calls the checkId hook on URL overrides
 * and page finish.
 */
package cn.ralrilix.ditan.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.utils.MyLog;

public class WebActivity extends BaseActivity {
    private WebActivity self = this;
    private WebView webview;
    private ProgressBar progress;
    private LinearLayout weblayout;
    /**
     * Both clients are kept in fields because they are set on the WebView and also handed to
     * baichuanOpenUrl.
     */
    private WebViewClientDemo webViewClient;
    private WebViewChromeClientDemo webViewChromeclient;
    /**
     * Script that collects every ".order-list .storage" element, takes its second class name minus
     * the last char, and appends '|' plus that value to od_str. For example, class "storage
     * 12345x" yields "12345". The result is alerted and, when the bridge exists, passed to
     * window.invokeAndroids.orderid.
     */
    private String js = "var arr_storage=document.querySelectorAll(\".order-list .storage\");\n" +
            "var od_str=null;\n" +
            "for(i=0; i<arr_storage.length; i++){\n" +
            "\tvar str=arr_storage[i].className;\n" +
            "\tvar strs=str.split(\" \");\n" +
            "\tvar vr_od=strs[1];\n" +
            "\tvar zs_od=vr_od.substr(0, vr_od.length-1);\n" +
            "\tod_str=od_str+'|'+zs_od;\n" +
            "}\n" +
            "alert(od_str);\n" +
            "if (window.invokeAndroids) { window.invokeAndroids.orderid(od_str); }\n" +
            "console.log(od_str);";

    @Override
    protected int showView() {
        return R.layout.web;
    }

    @Override
    protected void init() {

        progress = findView(R.id.progress);
        weblayout = findView(R.id.weblayout);
        // The WebView is built with the activity context and added to weblayout to fill it, rather
        // than declared in the layout.
        webview = new WebView(self);
        webview.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        weblayout.addView(webview);
        TextView title = findView(R.id.title_tx);
        title.setText("" + GlobalData.title);
        // The shared title is cleared after use, so a later WebActivity does not show a stale one.
        GlobalData.title = "";
        initWeb();
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWeb() {

        String url = getIntent().getStringExtra(ViewHelper.STRTYPE);
        getIntent().getIntExtra(ViewHelper.IDTYPE, 0);
        // With no URL the WebView stays blank; no settings, clients or bridge are set up.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //关闭WebView水平滚动条的显示
        webview.setHorizontalScrollBarEnabled(false);
        //关闭WebView垂直滚动条的显示
        webview.setVerticalScrollBarEnabled(false);
        webview.requestFocus();
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // These settings sit in one try block, so an exception from one skips the rest but does
        // not stop the activity.
        try {
            webSettings.setLoadsImagesAutomatically(true);
            //启用DOM存储
            webSettings.setDomStorageEnabled(true);
            //设置webview加载的页面的渲染优先级
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            //将图片调整到适合webview的大小
            webSettings.setUseWideViewPort(true);// 缩放至屏幕的大小
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewClient = new WebViewClientDemo();
        webViewChromeclient = new WebViewChromeClientDemo();
        // 先注册一个供js调用的JavaScript接口类
        webview.addJavascriptInterface(new TbOrderJavaScriptInterface(), "invokeAndroids");
        webview.setWebViewClient(webViewClient);
        webview.setWebChromeClient(webViewChromeclient);
        webview.setFocusable(true);
        // Loading is delegated, with both clients passed along so progress, logging and checkId
        // still apply.
        ViewHelper.baichuanOpenUrl(self, url, webview, webViewClient, webViewChromeclient);
    }

    @SuppressLint("NewApi")
    public class TbOrderJavaScriptInterface {
        @JavascriptInterface
        public void orderid(String id) {
            Toast.makeText(self, "id===" + id, Toast.LENGTH_LONG).show();
        }
    }

    private class WebViewChromeClientDemo extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100. The bar is hidden at 100 and shown again as soon as
            // another load reports less.
            progress.setProgress(newProgress);
            if (newProgress == 100) {
                progress.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    private class WebViewClientDemo extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MyLog.print("shouldOverrideUrlLoading===", url);
            // checkId runs on every URL override and again after each page finishes.
            checkId(view);
            // The superclass returns false, so the WebView itself loads the URL.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时拒绝继续加载
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {


            MyLog.print("onPageFinished===", url);
            super.onPageFinished(view, url);
            checkId(view);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyLog.print("onPageStarted===", url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

    }


    /**
     * Hook that receives the WebView after navigation events; its body is empty here.
     */
    public void checkId(WebView webview){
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

}
