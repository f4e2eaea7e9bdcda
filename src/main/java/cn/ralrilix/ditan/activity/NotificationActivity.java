/*
 * Opens the screen a notification asks for, chosen by the IDTYPE extra, and then closes itself.
 * Type 1 goes to QuanHomeActivity. Type 2 also opens the "url" extra in WebActivity, with "title"
 * stored in GlobalData. Type 3 shows a download toast and passes the url to UpdateApk.doApk. Type
 * 0 or any other value starts nothing.
 */
package cn.ralrilix.ditan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.biz.UpdateApk;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;

public class NotificationActivity extends Activity {
	private NotificationActivity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		doNotification();
	}

	private void doNotification() {
		// Without the extra, the type is 0, which starts nothing.
		int type = getIntent().getIntExtra(ViewHelper.IDTYPE, 0);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		switch (type) {
		case 0:

			break;
		case 1:
			ViewHelper.startsClearActivity(activity, QuanHomeActivity.class);
			break;
		case 2:
			ViewHelper.startsClearActivity(activity, QuanHomeActivity.class);
			// The title is put in GlobalData before WebActivity starts, so that screen can read
			// it.
			GlobalData.title = title;
			ViewHelper.startsActivity(activity, url, WebActivity.class);
			break;
		case 3:
			ViewHelper.startsClearActivity(activity, QuanHomeActivity.class);
			Toast.makeText(activity, "正在下载新版本...", Toast.LENGTH_LONG).show();
			UpdateApk.doApk(activity, url);
			break;
		default:

			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Finishing on resume ends this screen as soon as it is shown, so it only dispatches.
		finish();
	}

}
