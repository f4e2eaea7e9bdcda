/*
 * Static helpers shared across the app's screens. They launch activities with extras under shared
 * keys, dispatch list entries by a numeric type, and build dimmed full-screen dialogs and a
 * photo-source popup. They also format times and styled text, read and filter the clipboard, run
 * small file, animation and device checks, and open product pages through the AlibcTrade SDK. The
 * class keeps no state beyond its constants and two taoke strings; anything persistent goes
 * through SharePrefData under a key the caller chooses. Photo selection ends in the calling
 * activity's onActivityResult, with the output location taken from LocalFileStore.getAvaterTemp().
 */
package cn.ralrilix.ditan.biz;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralrilix.ditan.activity.BrandListActivity;
import cn.ralrilix.ditan.activity.DataokeHotSaleActivity;
import cn.ralrilix.ditan.activity.DataokeTopActivity;
import cn.ralrilix.ditan.activity.EveryDayListActivity;
import cn.ralrilix.ditan.activity.NineListActivity;
import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.sns.SnsManage;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ViewHelper {

	/**
	 * Request codes for startActivityForResult; the gallery, camera and share-picture launchers
	 * below all report back under GALLERY, so onActivityResult has to match that value.
	 */
	public static final int CAMERA = 2031;
	public static final int GALLERY = 2030;
	public static final int CROP_PICTURE = 2033;
	public static final int sMax = 3;
	public static final int sMid = 2;
	public static final int sMin = 1;
	/**
	 * Intent extra keys shared by the starter methods and the activities that read them. ModelBean
	 * payloads go inside a Bundle stored under BUNDLESTR, with the first bean under OBJTYPE and a
	 * second one under OBJTYPENEXT. These fields are not final, so reassigning one changes the key
	 * for every later launch and read.
	 */
	public static String OBJTYPE = "obj";
	public static String OBJTYPENEXT = "obj2";
	public static String IDTYPE = "id";
	public static String BOOLENTYPE = "booltype";
	public static String STRTYPE = "str";
	public static String STRTITLETYPE = "title";
	public static String BUNDLESTR = "bundle";


	/**
	 * Taoke app key and ad zone id, copied into the AlibcTaokeParams built by the SDK launch
	 * methods below.
	 */
	private static String tk_appkey ="YOUR_TAOKE_APPKEY";
	private static String tk_adzoneid = "YOUR_ADZONE_ID";

	/**
	 * Opens the SMS composer addressed to phoneNumber with cont prefilled through the sms_body
	 * extra. FLAG_ACTIVITY_NEW_TASK lets this run from a non-Activity context, and startActivity
	 * throws ActivityNotFoundException if no app handles smsto.
	 */
	public static void sendSmsWithBody(Context context,String phoneNumber,String cont){

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", cont);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	/**
	 * Stops a fling by feeding the RecyclerView a synthetic ACTION_CANCEL touch event. While the
	 * user is dragging it returns early, so an active finger gesture is not cut off.
	 */
	public static void forceStopRecyclerViewScroll(RecyclerView convertView,int state){
		if (state == RecyclerView.SCROLL_STATE_DRAGGING){
			return;
		}

		MotionEvent event2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_CANCEL, 0, 0, 0);

		convertView.dispatchTouchEvent(event2);
	}

	/**
	 * Routes a model entry by its numeric type string. Type 1 stores the title in GlobalData.title
	 * and opens its url through startTaobaoApp; 2, 3, 4, 9 and 10 open fixed list screens; any
	 * other number does nothing. A null bean or empty type returns early, and a non-numeric type
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static void goType(BaseActivity baseActivity,ModelBean modelBean){
		if(modelBean == null || TextUtils.isEmpty(modelBean.getString("type"))){
			return;
		}
		switch (Integer.valueOf(modelBean.getString("type"))) {
			case 1:
				GlobalData.title = modelBean.getString("title");
				startTaobaoApp(baseActivity,modelBean.getString("url"));
				break;
			case 2:
				startsActivity(baseActivity,BrandListActivity.class);
				break;
			case 3:
				startsActivity(baseActivity,NineListActivity.class);
				break;
			case 4:
				startsActivity(baseActivity,EveryDayListActivity.class);
				break;

			case 9:
				startsActivity(baseActivity,DataokeTopActivity.class);
				break;

			case 10:
				startsActivity(baseActivity,DataokeHotSaleActivity.class);
				break;

		}
	}

	/**
	 * Hides the soft keyboard of the window that holds mEditText; the edit text only supplies the
	 * window token.
	 */
	public static void closeKeybord(EditText mEditText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 产生一个范围随机数
	 * Math.random()：0-1.0
	 * (int)(num)：第三范围num-1的整数
	 * @param min
	 * @param max
	 * @return
	 */
	public static int random(int min,int max){
		// Both ends are inclusive. For min 1 and max 3, Math.random()*3 lies in [0,3), the cast
		// gives 0, 1 or 2, and adding min yields 1 to 3.
		return (int)(Math.random()*(max-min+1))+min;
	}


	/**
	 * Formats a second count as HH:mm:ss with two-digit padding, prefixed by whole days and 天 once
	 * the count exceeds one day. 90061 takes the day branch: 1 day with 3661 left, so 01 hour with
	 * 61 left, giving 1天01:01:01. 3725 takes the other branch and gives 01:02:05, and exactly
	 * 86400 also stays there, giving 24:00:00.
	 */
	public static String getTiem(int second) {
		int hours = 0;
		if(second>24*3600){

			String day  = String.valueOf(second/(24*3600));
			hours = (second%(24*3600));
			String hour  = String.valueOf(hours/3600);
			hours = hours%3600;
			String minute  = String.valueOf(hours/60);
			String secode  = String.valueOf(hours%60);
			if(hour.length()==1){
				hour = "0"+hour;
			}
			if(minute.length()==1){
				minute = "0"+minute;
			}
			if(secode.length()==1){
				secode = "0"+secode;
			}

			return day+"天"+hour+":"+minute+":"+secode;
		}else{
			String hour  = String.valueOf(second/3600);
			hours = second%3600;
			String minute  = String.valueOf(hours/60);
			String secode  = String.valueOf(hours%60);
			if(hour.length()==1){
				hour = "0"+hour;
			}
			if(minute.length()==1){
				minute = "0"+minute;
			}
			if(secode.length()==1){
				secode = "0"+secode;
			}
			return hour+":"+minute+":"+secode;
		}

	}

	/**
	 * Posts the scroll to the view's message queue so it runs after any pending layout pass, when
	 * the content has a measured size to scroll across. The view must be a HorizontalScrollView,
	 * or the cast throws when the runnable runs.
	 */
	public static void scrollToLeft(final View view) {
		if (view == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				((HorizontalScrollView) view).fullScroll(ScrollView.FOCUS_LEFT);
			}
		});
	}

	/**
	 * Same posted pattern as scrollToLeft but for a vertical ScrollView, jumping to the top;
	 * scrollToDown below mirrors it for the bottom.
	 */
	public static void scrollToTop(final View view) {
		if (view == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				((ScrollView) view).fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	public static void scrollToDown(final View view) {
		if (view == null) {
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				((ScrollView) view).fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Returns true on the first call of a day for prefKey and records that day, so later calls
	 * that day return false. Only the day of the month is stored, so the 5th of one month and the
	 * 5th of the next read as the same day.
	 */
	public static boolean isTodayFist(Context context, String prefKey) {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int preDay = SharePrefData.getIntFromPref(context, prefKey);
		if (day == preDay) {
			return false;
		}
		SharePrefData.saveIntToPref(context, prefKey, day);
		return true;
	}

	/**
	 * Read-only form of isTodayFist: it reports whether today's day of month differs from the
	 * stored one without saving. The caller must call saveTodayFist once it has acted.
	 */
	public static boolean isJustTodayFist(Context context, String prefKey) {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int preDay = SharePrefData.getIntFromPref(context, prefKey);
		if (day == preDay) {
			return false;
		}
		return true;
	}

	public static void saveTodayFist(Context context, String prefKey) {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		SharePrefData.saveIntToPref(context, prefKey, day);
	}

	/**
	 * Returns false only when the stored link and url are both non-empty and equal; an empty store
	 * or an empty url counts as new. Call saveTodayFistLoadUrl after loading so the same url is
	 * skipped next time.
	 */
	public static boolean isTodayFistLoadUrl(Context context, String url,
											 String prefKey) {
		String preLink = SharePrefData.getStrFromPref(context, prefKey);
		if (TextUtils.isEmpty(preLink)) {
			return true;
		} else {
			if (TextUtils.isEmpty(url)) {
				return true;
			}
			if (!preLink.equals(url)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static void saveTodayFistLoadUrl(Context context, String url,
											String prefKey) {
		SharePrefData.saveStrToPref(context, prefKey, url);
	}

	/**
	 * Default dialog: 0.7 dim behind it, centred, with no offset.
	 */
	public static Dialog getDialog(Context context) {
		return getDialog(context, 0.7f, Gravity.CENTER, 0, 0);
	}

	public static Dialog getDialog(Context context, float alpha) {
		return getDialog(context, alpha, Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds a dialog that is not yet shown: init_pop style, full-screen window, dim amount alpha,
	 * gravity center and an x, y offset relative to that gravity. Outside touches do not cancel
	 * it. Callers such as showSetAvaterPop override that and set the content before calling show.
	 */
	public static Dialog getDialog(Context context, float alpha, int center, int x, int y) {
		Dialog dialog = new Dialog(context, Res.getStyleID("init_pop"));
		Window win = dialog.getWindow();
		LayoutParams params = win.getAttributes();
		params.dimAmount = alpha;
		params.x = x;
		params.y = y;
		win.setAttributes(params);
		win.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.setGravity(center);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Maps an order state code to its label. Only codes 0 and 1 recolour txt; for 2 to 4 the text
	 * keeps whatever colour it already had, which matters for recycled views. Unknown codes return
	 * an empty string, and non-numeric input throws NumberFormatException.
	 */
	public static String getTypeStr(TextView txt, String type) {
		switch (Integer.valueOf(type)) {
			case 0:
				txt.setTextColor(0xfffebc68);
				return "待返现";

			case 1:
				txt.setTextColor(0xff289e30);
				return "已返现";

			case 2:
				return "无效订单";

			case 3:
				return "重复订单";

			case 4:
				return "维权退款";
		}
		return "";
	}

	/**
	 * Every starter method adds FLAG_ACTIVITY_NEW_TASK, so each works with an application Context
	 * and not only an Activity.
	 */
	public static void startsActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The ClearActivity variants also add FLAG_ACTIVITY_CLEAR_TOP. If cls is already in the task,
	 * the activities above it are finished and it is brought forward instead of stacked again.
	 */
	public static void startsClearActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void startsClearActivity(Context context, String str, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(STRTYPE, str);
		context.startActivity(intent);
	}

	public static void startsClearActivity(Context context, int mid, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(IDTYPE, mid);
		context.startActivity(intent);
	}

	/**
	 * The bean travels as a Serializable inside a Bundle under BUNDLESTR, so the receiver reads
	 * the bundle extra first and then OBJTYPE from it.
	 */
	public static void startsClearActivity(Context context, ModelBean modelBean, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putSerializable(OBJTYPE, modelBean);
		intent.putExtra(BUNDLESTR, bundle);
		context.startActivity(intent);
	}

	public static void startsActivity(Context context, int mid, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IDTYPE, mid);
		context.startActivity(intent);
	}

	public static void startsActivity(Context context, String str, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(STRTYPE, str);
		context.startActivity(intent);
	}

	public static void startsActivity(Context context, String str, boolean isFromOrder, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(STRTYPE, str);
		intent.putExtra(BOOLENTYPE, isFromOrder);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startsActivity(Context context, String str, int mid, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(STRTYPE, str);
		intent.putExtra(IDTYPE, mid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startsActivity(Context context, String str, String title, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(STRTYPE, str);
		intent.putExtra(STRTITLETYPE, title);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startsActivity(Context context, ModelBean obj, Class cls) {
		Intent intent = new Intent(context, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable(OBJTYPE, obj);
		intent.putExtra(BUNDLESTR, bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Passes two beans in one Bundle: the first under OBJTYPE and the second under OBJTYPENEXT.
	 */
	public static void startsActivity(Context context,ModelBean mod,ModelBean modnext, Class cls) {
		Intent intent = new Intent(context, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable(OBJTYPE, mod);
		bundle.putSerializable(OBJTYPENEXT, modnext);
		intent.putExtra(BUNDLESTR, bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	/**
	 * Reports whether packageName is known to the package manager. getApplicationInfo throws
	 * NameNotFoundException for an unknown name, which the catch turns into false. The
	 * GET_UNINSTALLED_PACKAGES flag also matches apps removed with their data kept. An empty name
	 * returns false without a lookup.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the app's versionName, or an empty string for a null context or a failed lookup.
	 */
	public static String getVersionName(Context context) {
		if (context == null)
			return "";
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Slides the view down by to pixels over time milliseconds, accelerating as it goes. fillAfter
	 * keeps it drawn at the end position, but its layout bounds and touch area stay where they
	 * were.
	 */
	public static void aMoveToBottom(View view, int to, int time) {
		if (view == null) {
			return;
		}
		TranslateAnimation mMyAnim = new TranslateAnimation(0, 0, 0, to);
		mMyAnim.setDuration(time);
		mMyAnim.setFillAfter(true);
		mMyAnim.setInterpolator(new AccelerateInterpolator());
		view.setAnimation(mMyAnim);
	}

	/**
	 * Reverse of aMoveToBottom: the view is first drawn from pixels below its place and slides up
	 * to its layout position.
	 */
	public static void aMoveToTop(View view, int from, int time) {
		if (view == null) {
			return;
		}
		TranslateAnimation mMyAnim = new TranslateAnimation(0, 0, from, 0);
		mMyAnim.setDuration(time);
		mMyAnim.setFillAfter(true);
		mMyAnim.setInterpolator(new AccelerateInterpolator());
		view.setAnimation(mMyAnim);
	}

	/**
	 * Pulses the view by scaling both axes from from to to around its centre, repeating forever.
	 * With the default restart mode, each cycle jumps back to from, and the animation runs until
	 * the view clears it.
	 */
	public static void scalAnim(View view, float from, float to, int time) {
		// 图标闪烁动画效果scale
		ScaleAnimation scaleAnim = new ScaleAnimation(from, to, from, to,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(time);
		scaleAnim.setRepeatCount(Animation.INFINITE);
		scaleAnim.setFillAfter(true);
		view.setAnimation(scaleAnim);
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel. At density 3.0, 2.5 dp is 7.5, plus
	 * 0.5 is 8.0, giving 8 instead of 7.
	 */
	public static int dipToPixels(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Inverse of dipToPixels without rounding, so 8 px at density 3.0 returns about 2.67 dp.
	 */
	public static float pixelsToDip(Context context, int pix) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return pix / scale;
	}

	/**
	 * The smaller ratio is used so both sides fit inside the limits and the aspect ratio is
	 * kept. A 400-wide, 200-high bitmap with limits of 100x100 gives ratios 0.5 and 0.25, so
	 * the result is 100x50.
	 */
	public static Bitmap decodeBitmap(Bitmap bitmap, int mMaxHeight, int mMaxWidth) {
		// A ratio above one enlarges the image: a 50x50 bitmap with 100x100 limits gives ratio 2
		// and a 100x100 result. The height limit is the first size parameter.
		int ih = bitmap.getHeight();
		int iw = bitmap.getWidth();
		float ratio = Math.min((float) mMaxHeight / ih, (float) mMaxWidth / iw);
		return Bitmap.createScaledBitmap(bitmap, (int) (iw * ratio),
				(int) (ih * ratio), true);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to path, replacing any file already there. Failures
	 * are only printed, so the caller gets no result telling it whether the write worked.
	 */
	public static void writePhotoJpg(Bitmap mBitmap,String path){
		File file = new File(path);
		try {
			file.createNewFile();
			FileOutputStream foutput = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
			foutput.flush();
			foutput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * PNG counterpart of writePhotoJpg; PNG is lossless, so the quality value of 100 has no
	 * effect.
	 */
	public static void writePhotoPng(Bitmap mBitmap,String path){
		File file = new File(path);
		try {
			file.createNewFile();
			FileOutputStream foutput = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, foutput);
			foutput.flush();
			foutput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places a call directly, which needs the CALL_PHONE runtime permission. Without that
	 * permission the method returns silently and requests nothing, so callers must obtain it
	 * first.
	 */
	public static void callNum(Context context,String num){
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		context.startActivity(intent);

	}


	/**
	 * Deletes recursively, emptying a directory before deleting it, because a non-empty directory
	 * can't be removed. A path that does not exist is left alone.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
		}
	}

	/**
	 * Counts Wi-Fi as active only when it is switched on and the connection reports a non-zero IP
	 * address. Wi-Fi that is enabled but not yet connected reports 0 and returns false.
	 */
	public static boolean isWiFiActive(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifiManager.getConnectionInfo();
		int ipAddress = 0;
		if (info != null) {
			ipAddress = info.getIpAddress();
		}

		return wifiManager.isWifiEnabled() && (ipAddress != 0);
	}



	@SuppressLint("NewApi")
	public static void copyText(String keyword, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager)context. getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with keyword as plain text.
		cmb.setPrimaryClip(ClipData.newPlainText("label", keyword));

	}


	/**
	 * toggleSoftInput flips the keyboard state, so when the keyboard is not showing this call can
	 * open it rather than close it. isActive only tells whether an input connection exists.
	 */
	public static void keyboardBack(Context context) {

		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Plays a raw sound resource once and releases the player on completion, so each call creates
	 * its own MediaPlayer. The ring stream level is used as the volume, so a muted ringer gives 0,
	 * and if that lookup fails the volume stays 1. A resource that can't be loaded returns null
	 * from create, and nothing plays.
	 */
	public static void playSound(Context context, int res) {
		MediaPlayer mp = MediaPlayer.create(context, res);
		if (mp == null) {
			return;
		}
		int volume = 1;
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		} catch (Exception e) {
		}
		mp.setVolume(volume, volume);
		mp.start();
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	public static void showSetAvaterPop(final Activity context){
		showSetAvaterPop(context, 0);
	}

	/**
	 * Shows a bottom-anchored sheet offering gallery or camera. Type 0 targets the avatar flows,
	 * and any other value the share-picture flow. Every button dismisses the dialog, and the
	 * chosen picker reports back to context's onActivityResult under GALLERY.
	 */
	public static void showSetAvaterPop(final Activity context,final int type) {

		final Dialog dialog = ViewHelper.getDialog(context);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(Res.getLayoutID("pop_avaterset"));
		dialog.setCanceledOnTouchOutside(true);
		// Sizes the layout view to the window width and 2.5 dp high, which needs
		// GlobalData.dataBean populated beforehand.
		dialog.findViewById(Res.getWidgetID("layout")).setLayoutParams(
				new LinearLayout.LayoutParams(GlobalData.dataBean
						.getWinW(context),  ViewHelper.dipToPixels(
						context, 2.5f)));
		dialog.findViewById(Res.getWidgetID("quit")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(Res.getWidgetID("photo")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(type == 0){
							ViewHelper.selectMyAvatar(context);
						}else{
							selectSharePic(context, 0);
						}
						dialog.dismiss();
					}
				});
		dialog.findViewById(Res.getWidgetID("camera")).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (type == 0) {
							ViewHelper.openCamera(context);
						}else{
							selectSharePic(context, 1);
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Type 0 picks from the gallery and any other value opens the camera. Both ask for output at
	 * LocalFileStore.getAvaterTemp(), and both use the GALLERY request code.
	 */
	protected static void selectSharePic(Activity context,int type) {
		if(type == 0){
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
			// 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
			intent.putExtra(MediaStore.EXTRA_OUTPUT,LocalFileStore.getAvaterTemp());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivityForResult(intent, GALLERY);
		}else{
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					LocalFileStore.getAvaterTemp());
			imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivityForResult(imageCaptureIntent,GALLERY);
		}

	}

	/**
	 * Opens the image picker on the internal media store for the avatar; a null activity is
	 * ignored.
	 */
	public static void selectMyAvatar(Activity context) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
		// 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
		intent.putExtra(MediaStore.EXTRA_OUTPUT,LocalFileStore.getAvaterTemp());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivityForResult(intent, GALLERY);
	}

	/**
	 * Deletes the temp avatar file first, so any file found there after capture comes from this
	 * shot, then asks the camera to write to that same location.
	 */
	public static void openCamera(Activity context) {
		LocalFileStore.deletAvaterTemp();
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, LocalFileStore.getAvaterTemp());
		imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivityForResult(imageCaptureIntent, GALLERY);
	}

	/**
	 * Expects cont to start with the title wrapped in two bracket characters. Those
	 * title.length()+2 characters are cut off, rebuilt with 【 】, and that prefix is coloured and
	 * bolded. With title AB and cont [AB]xyz, substring(4) gives xyz, the text becomes 【AB】xyz,
	 * and both spans cover 0 to 4. A cont shorter than the prefix throws
	 * StringIndexOutOfBoundsException, and an empty title shows cont unchanged.
	 */
	public static void textBoldStyle(TextView textView, String title,
									 String cont, int color) {
		if (TextUtils.isEmpty(title)) {
			textView.setText(cont);
			return;
		}
		cont = cont.substring(title.length()+2, cont.length());
		SpannableStringBuilder style = new SpannableStringBuilder(
				"【" + title + "】" + cont);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
		style.setSpan(colorSpan, 0, title.length() + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(bss, 0, title.length() + 2,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(style);
	}

	/**
	 * Bolds start to end. INCLUSIVE_INCLUSIVE lets text later inserted at either edge pick up the
	 * bold.
	 */
	public static SpannableStringBuilder textBoldStyle(String content,
													   int start, int end) {
		if (TextUtils.isEmpty(content)) {
			return new SpannableStringBuilder("");
		}
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		StyleSpan bss;
		bss = new StyleSpan(android.graphics.Typeface.BOLD);
		style.setSpan(bss, start, end,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return style;
	}

	/**
	 * Colours start to end. With EXCLUSIVE_INCLUSIVE, text appended right after end takes the
	 * colour, while text inserted before start does not.
	 */
	public static SpannableStringBuilder getSSB(String content, int start,
												int end, int color) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		ssb.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return ssb;
	}

	/**
	 * Applies two colour ranges, color on start to end and col on beg to en, with the same edge
	 * rule as the single-range form.
	 */
	public static SpannableStringBuilder getSSB(String content, int start,
												int end, int color, int beg, int en, int col) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		ssb.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(col), beg, en,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return ssb;
	}

	/**
	 * True only for a non-empty run of ASCII digits: 123 passes, while -5, 1.5 and 12a fail, as do
	 * null and the empty string.
	 */
	public static boolean isNum(String cont) {

		if (!TextUtils.isEmpty(cont)) {
			return cont.matches("[0-9]+");
		} else {
			return false;
		}

	}

	/**
	 * Returns the first clip item coerced to text, or an empty string when there is no clip or
	 * reading fails; appending to the empty string turns the CharSequence into a String.
	 */
	@SuppressLint({"NewApi", "DefaultLocale"})
	public static String getClipboardStr(Context context) {
		String cLipStr = "";
		try {
			ClipboardManager _clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (_clipboard.hasPrimaryClip()) {
				if (_clipboard.getPrimaryClip().getItemAt(0) != null) {
					cLipStr += _clipboard.getPrimaryClip().getItemAt(0)
							.coerceToText(context);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cLipStr;
	}

	/**
	 * Removes every whitespace character. The \s* branch matches whole runs, and its empty matches
	 * between other characters replace nothing, so "a b\nc" becomes "abc". A null input gives an
	 * empty string.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			String regEx = "\\s*|\t|\r|\n";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * Copies the item's share fields into a new bean under the keys image, url, title and des and
	 * passes it to SnsManage.showSharePop.
	 */
	public static void doShareItem(Activity activity, ModelBean itemData) {
		final ModelBean shareData = new ModelBean();
		shareData.setString("image", itemData.getString("sharepic"));
		shareData.setString("url", itemData.getString("shareurl"));
		shareData.setString("title", itemData.getString("sharetitle"));
		shareData.setString("des", itemData.getString("shareinfo"));
		SnsManage.showSharePop(activity, shareData, 1);
	}

	/**
	 * Returns clipboard text worth acting on, otherwise an empty string. Text made only of digits
	 * or only of letters is dropped. So is text shorter than 10 or longer than 100 characters, or
	 * text equal to the value stored under CLIPBOARDSTR. This method doesn't write that key, so a
	 * caller that handles the text must store it to avoid seeing it again.
	 */
	@SuppressLint({"NewApi", "DefaultLocale"})
	public static String checkClipboardStr(Context context) {
		String cLipStr = "";
		try {
			ClipboardManager _clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (_clipboard.hasPrimaryClip()) {
				if (_clipboard.getPrimaryClip().getItemAt(0) != null) {
					cLipStr += _clipboard.getPrimaryClip().getItemAt(0)
							.coerceToText(context);
					if (cLipStr.matches("^[0-9]*$")) {
						return "";
					} else if (cLipStr.toLowerCase().matches("^[a-z]*$")) {
						return "";
					} else {
						String keep = SharePrefData.getStrFromPref(context, "CLIPBOARDSTR");
						if (cLipStr.length() < 10 || cLipStr.length() > 100) {
							return "";
						} else if (keep.equals(cLipStr)) {
							return "";
						} else {
							return cLipStr;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Same clipboard read as getClipboardStr, with no filtering.
	 */
	@SuppressLint({"NewApi", "DefaultLocale"})
	public static String checkSearchClipboardStr(Context context) {
		String cLipStr = "";
		try {
			ClipboardManager _clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (_clipboard.hasPrimaryClip()) {
				if (_clipboard.getPrimaryClip().getItemAt(0) != null) {
					cLipStr += _clipboard.getPrimaryClip().getItemAt(0)
							.coerceToText(context);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cLipStr;
	}


	/**
	 * Opens the item page first, and stops there for a user without a uid. For a logged-in user it
	 * also passes the item's fields to DM.process under mycoupon/add. Text and URL fields are
	 * URI-encoded, while ids, prices and counts go as they are. The listener ignores the result.
	 */
	public static void quanOnClick(BaseActivity context,ModelBean itemData){
		baichuanOpenUrl(context, itemData.getString("itemid"));
		if(TextUtils.isEmpty(GlobalData.userBean.getUid())){
			return;
		}
		InputData client = new InputData();
		client.set("name", Uri.encode(itemData.getString("name")));
		client.set("pic", Uri.encode(itemData.getString("pic")));
		client.set("itemid", itemData.getString("itemid"));
		client.set("fakeprice", itemData.getString("fakeprice"));
		client.set("qprice", itemData.getString("qprice"));
		client.set("quanreduce", Uri.encode(itemData.getString("quanreduce")));
		client.set("plamtype", itemData.getString("plamtype"));
		client.set("salesnum", itemData.getString("salesnum"));
		client.set("url", Uri.encode(itemData.getString("url")));
		DM.process("mycoupon/add", client,
				new ITaskListener() {
					@Override
					public void taskFinished(ResultData result) {
					}

				});
	}


	/**
	 * Overload that only opens the item page by id, without the record step.
	 */
	public static void quanOnClick(BaseActivity context,String itemId){
		baichuanOpenUrl(context, itemId);
	}

	/**
	 * Opens an item detail page by id through AlibcTrade.openByBizCode with the detail biz code,
	 * the taoke pid, the ad zone and the app key. OpenType.Auto lets the SDK choose how to open
	 * the page, with AlibcNativeFailModeNONE as the native-failure mode. The outcome only goes to
	 * AlibcLogger.
	 */
	public static void baichuanOpenUrl(Activity activity,String itemid) {
		new HashMap<String, String>().put("isv_code", "appisvcode");
		// 使用itemId方式打开
		AlibcBasePage page = new AlibcDetailPage(itemid);

		// 交易参数
		AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
		alibcTaokeParams.setPid("YOUR_TAOKE_PID");
		alibcTaokeParams.setAdzoneid(tk_adzoneid);

		alibcTaokeParams.extraParams = new HashMap<>();
		alibcTaokeParams.extraParams.put("taokeAppkey", tk_appkey);
		alibcTaokeParams.pid = "YOUR_TAOKE_PID";
		alibcTaokeParams.extraParams.put("isv_code", "appisvcode");
		// 展示参数
		AlibcShowParams showParams = new AlibcShowParams();
		showParams.setOpenType(OpenType.Auto);
		showParams.setClientType("taobao");
		showParams.setBackUrl("sqyp://");
		showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeNONE);

		// 自定义参数部分
		Map<String, String> exParams = new HashMap<>();

		AlibcTrade.openByBizCode(activity, page, null, new WebViewClient(),
				new WebChromeClient(), "detail", showParams, alibcTaokeParams,
				exParams, new AlibcTradeCallback() {

					@Override
					public void onTradeSuccess(AlibcTradeResult tradeResult) {
						AlibcLogger.i("MainActivity", "open detail page success");
					}

					@Override
					public void onFailure(int code, String msg) {
						AlibcLogger.e("MainActivity", "code=" + code + ", msg=" + msg);
					}
				});
	}


/**
 * Renders url through AlibcTrade.openByUrl in the caller's WebView with the caller's clients,
 * using the taoke pid, app key and ad zone. The success and failure callbacks are empty.
 */
public static void baichuanOpenUrl(Activity context,String url,WebView webView,

    WebViewClient webViewClient, WebChromeClient webChromeClient) {
  // 使用百川sdk渲染h5
    AlibcShowParams showParams = new AlibcShowParams();
  // 设置页面打开方式
  showParams.setOpenType(OpenType.Auto);
    showParams.setClientType("taobao");
    showParams.setBackUrl("xigou://");
  showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeNONE);
  // 交易参数
  AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
    alibcTaokeParams.setPid("YOUR_TAOKE_PID_ALT");
    alibcTaokeParams.extraParams = new HashMap<>();
    alibcTaokeParams.extraParams.put("taokeAppkey", tk_appkey);

    alibcTaokeParams.setAdzoneid(tk_adzoneid);

  // 使用taokeSDK进行电商url跳转
    AlibcTrade.openByUrl(context, "", url, webView,
      webViewClient, webChromeClient, showParams, alibcTaokeParams, new HashMap<String, String>(), new AlibcTradeCallback() {
        @Override
        public void onTradeSuccess(AlibcTradeResult tradeResult) {
        }

        @Override
        public void onFailure(int code, String msg) {
        }
      });
}


	/**
	 * Opens url through AlibcTrade without a WebView, letting the SDK choose how to open it. The
	 * app key, ad zone and isv_code are added only when GlobalData.urlBean's android_pidflag is 2;
	 * otherwise only the pid is sent. An empty url returns without doing anything.
	 */
	public static void startTaobaoApp(Activity context,String url){
		if(TextUtils.isEmpty(url)){
			return;
		}

		AlibcShowParams showParams = new AlibcShowParams();
		// 设置页面打开方式
		showParams.setOpenType(OpenType.Auto);
		showParams.setClientType("taobao");
		showParams.setBackUrl("xigou://");
		showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeNONE);
		// 交易参数
		AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
		alibcTaokeParams.setPid("YOUR_TAOKE_PID_ALT");
		if(GlobalData.urlBean.getString("android_pidflag").equals("2")){
			alibcTaokeParams.extraParams = new HashMap<String, String>();
			alibcTaokeParams.extraParams.put("taokeAppkey", tk_appkey);
			alibcTaokeParams.setAdzoneid(tk_adzoneid);
			alibcTaokeParams.pid = "YOUR_TAOKE_PID_ALT";
			alibcTaokeParams.extraParams.put("isv_code", "appisvcode");
			alibcTaokeParams.setAdzoneid(tk_adzoneid);
		}
		// 使用taokeSDK进行电商url跳转
		HashMap<String, String> param = new HashMap<String, String>();
		AlibcTrade.openByUrl(context, "", url, null,
				new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, param, new AlibcTradeCallback() {
					@Override
					public void onTradeSuccess(AlibcTradeResult tradeResult) {
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});

	}

	/**
	 * Same setup as the five-argument baichuanOpenUrl: renders url into the caller's WebView with
	 * the pid, app key and ad zone always set.
	 */
	public static void userSdkOpenByUrl(Activity context,String url,WebView webView,

										WebViewClient webViewClient, WebChromeClient webChromeClient) {
		// 使用百川sdk渲染h5
		AlibcShowParams showParams = new AlibcShowParams();
		// 设置页面打开方式
		showParams.setOpenType(OpenType.Auto);
		showParams.setClientType("taobao");
		showParams.setBackUrl("xigou://");
		showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeNONE);
		// 交易参数
		AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
		alibcTaokeParams.setPid("YOUR_TAOKE_PID_ALT");
		alibcTaokeParams.extraParams = new HashMap<String, String>();
		alibcTaokeParams.extraParams.put("taokeAppkey", tk_appkey);
		alibcTaokeParams.setAdzoneid(tk_adzoneid);

		// 使用taokeSDK进行电商url跳转
		HashMap<String, String> param = new HashMap<String, String>();
		AlibcTrade.openByUrl(context, "", url, webView,
				webViewClient, webChromeClient, showParams, alibcTaokeParams, param, new AlibcTradeCallback() {
					@Override
					public void onTradeSuccess(AlibcTradeResult tradeResult) {
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
	}

	public static void moveToBottom(View mView, int to, int time) {
	}

	public static void moveToTop(View mView, int from, int time) {
	}

}
