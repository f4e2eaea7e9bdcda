/*
 * Wraps the WeChat SDK's IWXAPI in one lazily created instance that launches WeChat, starts OAuth
 * login and shares web pages, images or text. init must run first, because it creates and
 * registers the api object that every other method sends through. Each share builds a media object
 * and wraps it in a WXMediaMessage. It then sends a SendMessageToWX.Req whose scene is the
 * caller's type and whose transaction id comes from buildTransaction.
 */
package cn.ralrilix.ditan.sns;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.ralrilix.ditan.biz.TaskExecute;
import cn.ralrilix.ditan.biz.WaitingDialog;
import cn.ralrilix.ditan.utils.HttpUtil;
import cn.ralrilix.ditan.utils.Util;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

public class SnsWeixin {
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;
	private static SnsWeixin snsWeixin;
	
	private SnsWeixin() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SnsWeixin instance() {
		if(null == snsWeixin) {
			snsWeixin = new SnsWeixin();
		}
		return snsWeixin;
	}
	
	public void init(Activity entryActivity) {
		// Passes the application context rather than the Activity, so the api object does not keep
		// the Activity; the false argument turns off the SDK's signature check.
		api = WXAPIFactory.createWXAPI(entryActivity.getApplicationContext(),
				WEIXIN_APP_ID, false);

		api.registerApp(WEIXIN_APP_ID);
	}
	
	public void startWeixin() {
		api.openWXApp();
	}

	/**
	 * 微信登录
	 * 
	 * @param context
	 */
	public void doLogin(Activity context) {
		// Sets the shared SnsManage flag before the request is sent, so it is already set when any
		// response comes back.
		SnsManage.ISWXLOGIN = true;
		// send oauth request
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo asks for permission to read the user's profile, and WeChat returns the
		// state value unchanged with the auth response.
		req.scope = "snsapi_userinfo";
		req.state = "xigou";
		api.sendReq(req);

	}
	
	/**
	 * Edge length in pixels of the square thumbnails built by both picture-sharing paths.
	 */
	private final int THUMB_SIZE = 150;
	/**
	 * 
	 * @param type WXSceneSession：对话，WXSceneTimeline：朋友圈, WXSceneFavorite ：收藏
	 */
	public void shareWebPageToWeixin(final Activity context, final int type,
			final String picUrl, final String shareUrl, final String title,
			final String des) {
	
		
		// The dialog stays up while the picture downloads and is hidden on the UI thread just
		// before the message is built.
		WaitingDialog.show(context);
		TaskExecute.executeImage(new Runnable() {
			final String urls= picUrl;

			@Override
			public void run() {

				// The download happens inside the task rather than on the UI thread; a null bitmap
				// means the message is sent without a thumbnail.
				final Bitmap bmp = HttpUtil.getImageBitmap(urls);

				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WaitingDialog.hide();
						// 初始化一个WXWebpageObject对象
						WXWebpageObject webpageObj = new WXWebpageObject();
						webpageObj.webpageUrl = shareUrl;

						// 用WXWebpageObject对象初始化一个WXMediaMessage对象
						WXMediaMessage msg = new WXMediaMessage(webpageObj);
						msg.title = title;
						msg.description = des;

						if (null != bmp) {
							// An image under 150 pixels on either side is sent at its own size.
							// Otherwise it is scaled to exactly 150x150, so a 300x200 picture
							// loses its aspect ratio.
							if (bmp.getWidth() < THUMB_SIZE || bmp.getHeight() < THUMB_SIZE) {
								msg.thumbData = Util.bmpToByteArray(bmp);
							} else {
								Bitmap thumb = Bitmap.createScaledBitmap(bmp,
										THUMB_SIZE, THUMB_SIZE, true);
								msg.thumbData = Util.bmpToByteArray(thumb);
								
							}
							// The bitmap is recycled only after its bytes or its scaled copy have
							// been taken.
							bmp.recycle();
						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = type;
						api.sendReq(req);
					}
				});
			}
		});

	}

	/**
	 * 微信分享图片
	 */
	public void sharPicToWeixin(int type, String path) {
		// Any failure, such as a malformed URL, a download error or an undecodable image, is
		// caught below and only printed, so no request is sent.
		try {
			WXImageObject imgObj = new WXImageObject();
			// The full image is sent as a URL, and only the thumbnail travels as bytes.
			imgObj.imageUrl = path;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			// 设置缩略图
			URL url = new URL(path); 
			// Downloads on the caller's thread, and Android rejects network access on the main
			// thread, so callers must run this from a background thread.
			InputStream in = url.openStream();
			Bitmap image = BitmapFactory.decodeStream(in);  
			in.close();
			// Unlike the web-page share, this always scales to 150x150 whatever the source size.
			Bitmap thumbbitmap = Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true);
			image.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbbitmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = type;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信分享文字
	 */
	public void sharTextToWeixin(int type, String text) {
		// Null or empty text returns without sending anything.
		if (TextUtils.isEmpty(text))
			return;

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，title字段不起作用
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = type;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so "text" at 1234 ms gives
		// "text1234"; a null type gives the bare number.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
