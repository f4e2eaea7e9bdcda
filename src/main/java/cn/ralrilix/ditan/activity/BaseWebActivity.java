/*
 * Base activity for WebView screens that injects JavaScript snippets into loaded pages and decides
 * which non-http links leave the WebView for other apps. The snippets run through javascript:
 * URLs. They poll the page DOM and call back into a page-side object named invokeAndroids. The
 * BaseActivity hooks are empty here, so subclasses supply the layout, data loading and result
 * handling, and fill the webview and weblayout fields.
 */
package cn.ralrilix.ditan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.data.GlobalData;

import java.net.URISyntaxException;

public class BaseWebActivity extends BaseActivity {
	protected final String PC = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_4) AppleWebKit/534.56.5 (KHTML, like Gecko) Version/5.1.6 Safari/534.56.5)";
	protected final int TIP_DIALOG = 1;
	protected final int RELOAD_TBCARTJS = 2;
	protected LinearLayout weblayout;
	protected WebView webview;
	protected String js;
	protected String goodIdParam = "";
	protected boolean isRefresh = false;
	/**
	 * Polls the body HTML every 2000 ms. When it finds either message, it calls closePop and stops
	 * the timer, but only if invokeAndroids is present.
	 */
	protected String popJs = "var dx='null';dx=setInterval(function(){var varStr = document.body.innerHTML; if(varStr.indexOf(\"您已领过了哦\") > 0 || varStr.indexOf(\"领取成功\")> 0){" +
			"if (window.invokeAndroids) { window.invokeAndroids.closePop(); clearInterval(dx);} } },2000);";

	/**
	 * Sets the onclick of the first element carrying both classes. The script throws if no such
	 * element exists yet.
	 */
	protected String getJs = "document.getElementsByClassName(\"coupons-container js-can\").item(0).onclick=function(){" +
			"if (window.invokeAndroids) { window.invokeAndroids.doGetQuan(); }}";

	/**
	 * Hides every anchor at once and again every 100 ms, so links added later are hidden too.
	 */
	protected String copouBomGoodsJs = "function hideTx(){" +
			"var as=document.getElementsByTagName('a');" +
			"for(var i=0;i<as.length;i++){" +
			"as[i].style.display='none'" +
			"}" +
			"}" +
			"hideTx();" +
			"setInterval(hideTx,100);";
	/**
	 * Checks every 100 ms for a coupons-container-no element. On the first hit it reports through
	 * doExpriedCouponJs and stops polling.
	 */
	protected String couponExpiredJs = "var intval=null;\n" +
			"function checkquan(){\n" +
			"\tif(document.getElementsByClassName('coupons-container-no')[0]){\n" +
			"\t\tif (window.invokeAndroids) {\n " +
			"\t\t\twindow.invokeAndroids.doExpriedCouponJs();\n" +
			"\t\t}\n" +
			"\t\tclearInterval(intval);\n" +
			"\t}\n" +
			"}\n" +
			"checkquan();\n" +
			"intval = setInterval(checkquan,100);";

	@Override
	protected int showView() {
		return 0;
	}

	@Override
	protected void init() {

	}

	@Override
	protected void doGetData(int type) {

	}

	@Override
	public void doCompelt(ResultData msg) {

	}

	/**
	 * 功能：检查是否跳到其他的应用程序页面
	 *
	 * @param url 检测的url
	 * @return url是否跳转 true跳转 false不跳转
	 */
	protected boolean checkSkipUrl(String url) {
		return checkSkipUrl(url, 0);
	}

	/**
	 * 功能：检查是否跳到其他的应用程序页面
	 *
	 * @param url 检测的url
	 * @param tag 可跳转标识，2 时不调用外部app
	 * @return url是否跳转 true跳转 false不跳转
	 */
	protected boolean checkSkipUrl(String url, int tag) {
		// A null url throws here, is caught below, and yields false.
		try {
			if (url.startsWith("intent://")) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component and selector leaves only action, data and the
					// BROWSABLE category to pick the target activity.
					intent.setComponent(null);
					intent.setSelector(null);
					if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
						startActivityIfNeeded(intent, -1);
					}
					return true;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			// Matches both http and https, which stay inside the WebView.
			if (url.startsWith("http")) {
				return false;
			}

			// With tag 2 nothing is launched, but the method still returns true.
			if (tag != RELOAD_TBCARTJS) {

				String androidKeys = GlobalData.urlBean.getString("androidkey");

				if (!TextUtils.isEmpty(androidKeys)) {
					String[] keys = androidKeys.split(";");
					for (String key : keys) {
						if (url.length() > 15 && url.substring(0, 15).contains(key))
							return true;
					}
				}

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// If no app handles the URI, the exception is logged and true is still
					// returned.
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 功能：处理第三方Cookie
	 * 5.0及以上强制接受第三方cookie。
	 */
	protected void setAcceptThirdPartyCookies(WebView webView) {
		if (webView == null)
			return;

		// Only API 21 and later have this setting; older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
	}

	protected void loadGetQuanJs(WebView webView) {
		// Wraps the snippet in an immediately invoked function. Unlike setAcceptThirdPartyCookies,
		// this does not guard against a null webView.
		webView.loadUrl("javascript:(function() { " + getJs + "})()");
	}

	protected void loadPopQuanJs(WebView webView) {
		webView.loadUrl("javascript:(function() { " + popJs + "})()");
	}

	protected void loadStoreShopRemoveAdJs(WebView webView, String script) {
		if (!TextUtils.isEmpty(script)) {
			webView.loadUrl("javascript:(function() { " + script + "})()");
		}
	}
}
