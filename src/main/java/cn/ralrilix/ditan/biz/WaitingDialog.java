/*
 * Static helper for one app-wide modal loading dialog. show replaces any open dialog with a new
 * one whose spinner image rotates endlessly, and hide dismisses it. tip shows a network-failure
 * toast on the Context last passed to show. downloadProgressBar updates a progress bar and a
 * percentage label when those views are set.
 */
package cn.ralrilix.ditan.biz;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.addpic.Res;

public class WaitingDialog {
	private static Context context;
	private static Dialog dialog;

	private static TextView download_info;
	private static ProgressBar downloadbar;

	/**
	 * A fileSize of 0 means DownloadedSize is the new progress; any other fileSize only sets the
	 * bar's maximum. The label shows progress divided by max as a whole percent, so 50 of 200
	 * gives 25%.
	 */
	public static void downloadProgressBar(int DownloadedSize, int fileSize) {
		if (fileSize == 0 && downloadbar != null) {
			downloadbar.setProgress(DownloadedSize);
		} else if (downloadbar != null) {
			downloadbar.setMax(fileSize);
		}
		
		// 没有进度条的对话框不显示百分比
		if (downloadbar == null || download_info == null) {
			return;
		}
        int i = (int) ((float)downloadbar.getProgress() / (float)downloadbar.getMax() * 100);
        download_info.setText(i+"%");
        
	}

	public static void show(Context context) {
		if (context == null) {
			return;
		}
		WaitingDialog.context = context;
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = ViewHelper.getDialog(context, 0.1F);
		dialog.setContentView(R.layout.loading_progress);

		dialog.setCanceledOnTouchOutside(false);
		ImageView pbar = (ImageView) dialog.findViewById(Res.getWidgetID("loading"));
		pbar.setImageResource(R.drawable.loadingx);
		// Rotates from 0 to 350 degrees about the image centre every 1200 ms, at a steady rate and
		// without end.
		RotateAnimation rotateAnimation = new RotateAnimation(0, +350,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		pbar.startAnimation(rotateAnimation);
		dialog.show();
	}

	public static void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static void tip() {
		if (context != null) {
			Toast.makeText(context, "网络连接失败，请检查网络后重试!",
					Toast.LENGTH_LONG).show();
		}
	}
}
