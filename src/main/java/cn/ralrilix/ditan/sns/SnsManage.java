/*
 * Shows a share dialog anchored to the bottom of the screen and hands the chosen target to
 * SnsWeixin as a web-page share. The two share buttons differ only in the scene constant,
 * WXSceneSession or WXSceneTimeline. Each button dismisses the dialog before sharing. shareData
 * supplies the image, url, title and description by key.
 */
package cn.ralrilix.ditan.sns;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.biz.ViewHelper;

import com.tencent.mm.sdk.openapi.SendMessageToWX;

/**
 * 分享管理: 底部弹出分享面板, 选中的目标交给SnsWeixin
 */
public class SnsManage {
	/**
	 * 是否正在微信登录
	 */
	public static boolean ISWXLOGIN = false;

	/**
	 * 分享网页
	 * 
	 * @param shareData
	 *            image:图片地址, url:链接, title:标题, des:描述
	 * @param type
	 *            分享的内容类型, 1:网页
	 */
	public static void showSharePop(final Activity activity, final ModelBean shareData, int type) {
		final Dialog dialog = ViewHelper.getDialog(activity);
		// Anchors the dialog window to the bottom of the screen; a touch outside the panel cancels
		// it.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(Res.getLayoutID("pop_share"));
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(Res.getWidgetID("weixin")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareWeixin(activity, SendMessageToWX.Req.WXSceneSession, shareData);
			}
		});
		dialog.findViewById(Res.getWidgetID("pengyouquan")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareWeixin(activity, SendMessageToWX.Req.WXSceneTimeline, shareData);
			}
		});
		dialog.findViewById(Res.getWidgetID("quit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static void shareWeixin(Activity activity, int scene, ModelBean shareData) {
		// SnsWeixin is initialised with the current activity on every share, just before the share
		// call that uses it.
		SnsWeixin.instance().init(activity);
		SnsWeixin.instance().shareWebPageToWeixin(activity, scene, shareData.getString("image"),
				shareData.getString("url"), shareData.getString("title"), shareData.getString("des"));
	}
}
