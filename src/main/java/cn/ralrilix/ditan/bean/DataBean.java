/*
 * Measures the screen lazily. The first width or height request that finds a zero value runs init,
 * which reads the display metrics and swaps the values so winW is always the shorter side. init
 * also sets screenKind from that width and records the SDK level. A null context leaves the values
 * at zero, so the next getter call tries again.
 */
package cn.ralrilix.ditan.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

//数据对象
public class DataBean {
	private int winW;
	private int winH;
	public int screenKind;
	public int SDK_VERSION;

	public int getWinW(Context context) {
		if (winW == 0) {
			init(context);
		}
		return winW;
	}

	public int getWinH(Context context) {
		if (winH == 0) {
			init(context);
		}
		return winH;
	}

	public void init(Context context) {
		if (context == null) {
			return;
		}
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		winW = metrics.widthPixels;
		winH = metrics.heightPixels;
		
		if (winW > winH) {
			//强制为竖屏
			int temp = winW;
			winW = winH;
			winH = temp;
		}
		initScreenKind();
		getAndroidSDKVersion();
	}

	private void initScreenKind() {
		// Classifies the screen by portrait width: 480 gives 1, 720 gives 2, and 1080 gives 3.
		screenKind = 1;
		if (winW > 800) {
			// 大屏
			screenKind = 3;
		} else if (winW > 650) {
			// 中
			screenKind = 2;
		}
	}

	@SuppressLint("NewApi")
	private void getAndroidSDKVersion() {
		SDK_VERSION = Build.VERSION.SDK_INT;
	}
}
