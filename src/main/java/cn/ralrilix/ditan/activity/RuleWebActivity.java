/*
 * Shows a web page whose address and title come from the launching intent, inside a WebView that
 * is built in code and added to weblayout. init sets the title, points back_icon and closed at
 * this class's onClick, builds the WebView and calls initWeb. initWeb configures the settings,
 * installs the client pair and loads the URL. Back navigation, from the key or either button,
 * first steps back through the WebView history. Tapping the error layout sets isRefresh and
 * reloads, and from then on received titles control that layout.
 */
package cn.ralrilix.ditan.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.utils.MyLog;

/**
 * 显示规则等网页
 */
public class RuleWebActivity extends BaseWebActivity {
	private RuleWebActivity activity = this;
	private View redicon;
	private int type;
	private LinearLayout neterrorlayout;
	/** 网络是webview **/
	private WebView webview;
	private ModelBean urlBean = new ModelBean();
	private String loadUrl;
	/** 加载进度条 */
	private ProgressBar progress;

	@Override
	protected int showView() {
		return R.layout.ruleweb;
	}

	@Override
	protected void init() {
		// 顶部显示的标题
		String title = getIntent().getStringExtra(ViewHelper.STRTITLETYPE);
		
		neterrorlayout = (LinearLayout) findViewById(R.id.neterrorlayout);
		setBaseTitle(title);
		// BaseActivity.initOnClick 挂的监听直接 finish, 换成本页的 onClick: 先在网页历史里后退
		findView(R.id.back_icon).setOnClickListener(this);
		findView(R.id.closed).setOnClickListener(this);
		
		weblayout = findView(R.id.weblayout);
		
		// 网络是的webview
		webview = new WebView(this);
		// MATCH_PARENT in both directions makes the WebView fill weblayout.
		webview.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		/* 加入网络数据 */
		weblayout.addView(webview);
		initWeb();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWeb() {
		
		loadUrl = getIntent().getStringExtra(ViewHelper.STRTYPE);
		// An empty URL leaves a blank WebView with no clients, and progress stays unassigned; no
		// chrome callback is installed to use it, and onKeyDown, onClick and onDestroy only touch
		// webview.
		if (TextUtils.isEmpty(loadUrl)) {
			return;
		}
		
		progress = findView(R.id.progress);

		webview.requestFocus();
		// 滚动条覆盖在内容上
		webview.setVerticalScrollbarOverlay(true);
		setAcceptThirdPartyCookies(webview);
		WebSettings webSetting = webview.getSettings();
		webSetting.setAppCacheEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLoadsImagesAutomatically(true);
		// If any call in this block throws, the settings after it are skipped, the stack trace is
		// printed and setup continues.
		try {
			webSetting.setDomStorageEnabled(true);
			webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSetting.setUseWideViewPort(true);
			webSetting.setLoadWithOverviewMode(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both are inner classes, so their callbacks reach this activity's progress,
		// neterrorlayout and isRefresh.
		webViewClient = new WebViewClientDemo();
		webViewChromeclient = new WebViewChromeClientDemo(this);
		webview.setWebViewClient(webViewClient);
		webview.setWebChromeClient(webViewChromeclient);

		webview.requestFocus();
		// 加载网页
		webview.loadUrl(loadUrl);

		// Tapping the error layout reloads the same loadUrl and sets isRefresh, which makes
		// onReceivedTitle start showing or hiding this layout.
		neterrorlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isRefresh = true;
				webview.loadUrl(loadUrl);
			}
		});
	}

	public class TbOrderJavaScriptInterface {
		@JavascriptInterface
		public void back() {
			activity.finish();
		}
	}

	private WebViewClientDemo webViewClient;
	private WebViewChromeClientDemo webViewChromeclient;

	@Override
	public void doCompelt(ResultData ver) {

	}
	

	@Override
	protected void doGetData(int pagePosition) {

	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	private class WebViewClientDemo extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.print("shouldOverrideUrlLoading", url);
			// Returning true stops the WebView from loading the URL itself when checkSkipUrl
			// accepts it; any other URL gets the default handling.
			if (checkSkipUrl(url)) {
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			handler.cancel();// 证书错误时停止加载

		}

		@Override
		public void onLoadResource(WebView view, String url) {

			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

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

	private class WebViewChromeClientDemo extends WebChromeClient {

		public RuleWebActivity mainActivity = null;

		public WebViewChromeClientDemo(RuleWebActivity activity) {

			mainActivity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100. The bar is visible for every value below 100 and is
			// hidden only at exactly 100, so a value of 80 keeps it shown.
			progress.setProgress(newProgress);
			if (newProgress == 100) {
				progress.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {

			// Titles are checked only after a reload from the error layout. From then on, a title
			// containing "404" shows the error layout and any other non-null title hides it.
			if (title != null && isRefresh) {
				if (title.contains("404")) {
					neterrorlayout.setVisibility(View.VISIBLE);
				} else {
					neterrorlayout.setVisibility(View.GONE);
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes back one page when the WebView has history and consumes the event;
		// otherwise the base class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			} else {

				return super.onKeyDown(keyCode, event);
			}

		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {

		// weblayout is emptied first, so the WebView is detached from its parent before destroy()
		// is called; both fields are then cleared.
		if (weblayout != null) {
			weblayout.removeAllViews();
			weblayout = null;
		}

		if (webview != null) {
			webview.removeAllViews();
			webview.destroy();
			webview = null;
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both buttons behave like the back key, stepping back through the web history and calling
		// finish() only when there is no history left. Any other id goes to the base class.
		switch (v.getId()) {
		case R.id.back_icon:
		case R.id.closed:
			if (webview.canGoBack()) {
				webview.goBack();
			}else{
				finish();
			}
			break;

		default:
			super.onClick(v);
			break;
		}

	}
}
