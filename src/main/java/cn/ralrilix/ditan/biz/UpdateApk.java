/*
 * Downloads an APK from a URL into a temporary file on the image thread pool. Once the whole body
 * has arrived, it shows a toast and opens the system package installer on the file. Both doApk
 * overloads store the Context statically for the toast handler, open the output stream, remember
 * the temp path and then start the download. The second overload also calls the caller's listener
 * after the installer is launched. The downloaded URL is saved under SharePrefData.APK.
 */
package cn.ralrilix.ditan.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.ralrilix.ditan.bean.ResultData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateApk {

	public static final String apkName = "whynot.apk";
	public static Context context = null;
	private static String apkPath = "";

	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context != null) {
				Toast.makeText(context, "有新版本,请安装更新,谢谢...",
						Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};

	public static void doApk(Context activity, final String url) {
		context = activity;
		try {
			final OutputStream fos = LocalFileStore
					.getTmpFileOutput(apkName);
			// If no output stream can be opened, nothing is downloaded and no listener is called.
			if (fos != null) {
				apkPath = LocalFileStore.getTmpPath();
				downloadApk(url, fos, new ITaskListener() {
					@Override
					public void taskFinished(ResultData resultData) {
						doPackageInstall(activity, url);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void doApk(Context activity, final String url,
			ITaskListener listener) {
		context = activity;
		try {
			final OutputStream fos = LocalFileStore
					.getTmpFileOutput(apkName);
			if (fos != null) {
				apkPath = LocalFileStore.getTmpPath();
				downloadApk(url, fos, new ITaskListener() {
					@Override
					public void taskFinished(ResultData resultData) {
						doPackageInstall(activity, url);
						listener.taskFinished(resultData);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void downloadApk(final String url,
			final OutputStream outputStream, final ITaskListener listener) {
		Runnable runnable = new Runnable() {
			public void run() {
				InputStream is = null;
				BufferedInputStream bis = null;
				boolean completed = false;
				try {
					URL urlobj = new URL(url);
					final URLConnection ucon = urlobj.openConnection();
					ucon.connect();

					is = ucon.getInputStream();
					bis = new BufferedInputStream(is);

					try {
						byte[] bytes = new byte[4096];
						int count = -1;
						long total = 0;
						// Copies in 4096-byte chunks and counts the bytes, so the total can be
						// checked against the Content-Length.
						while ((count = is.read(bytes)) > 0) {
							outputStream.write(bytes, 0, count);
							total += count;
						}
						// getContentLength is -1 when the server sends no length, and that counts
						// as complete. Otherwise, for example, an expected 1048576 bytes with only
						// 1040000 received leaves completed false, and no listener runs.
						int expected = ucon.getContentLength();
						completed = expected < 0 || total == expected;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// streams are closed even when the connection failed
				try {
					if (outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}

					if (bis != null) {
						bis.close();
					}

					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					// A failed flush or close marks the download incomplete, so a possibly
					// truncated file is not handed to the installer.
					completed = false;
					e.printStackTrace();
				}
				if (completed) {
					listener.taskFinished(null);
				}
			}
		};

		TaskExecute.executeImage(runnable);
	}

	private static void doPackageInstall(Context context, String url) {
		handler.sendEmptyMessage(0);
		Intent intent = new Intent();
		// Starting an activity from a Context that is not an Activity requires a new task, and the
		// Context passed in here may not be one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		SharePrefData.saveStrToPref(context, SharePrefData.APK,
				url);
	}
}
