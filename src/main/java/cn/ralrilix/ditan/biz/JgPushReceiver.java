/*
 * Handles push broadcasts; only the NOTIFICATION_OPENED action does anything, turning the
 * notification's extra JSON into an activity launch.
 */
package cn.ralrilix.ditan.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ralrilix.ditan.activity.NotificationActivity;
import cn.ralrilix.ditan.activity.QuanHomeActivity;
import cn.ralrilix.ditan.bean.ModelBean;

public class JgPushReceiver extends BroadcastReceiver { 
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras(); 
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) { 
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) { 
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) { 
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) { 
			// 用户点击通知后打开对应页面
			loadData(context,bundle);
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) { 
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) { 
		}
	}
	private void loadData(Context context,Bundle bundle) {
		if(bundle!=null && context!=null){
			// If the extra cannot be parsed, the home screen opens; an empty type opens nothing.
			// Otherwise NotificationActivity receives the numeric type under ViewHelper.IDTYPE,
			// plus url and title when they are present.
			String strBundle =  bundle.getString("cn.jpush.android.EXTRA");
			ModelBean modelBean = JsonParse.getJsonPareseData( strBundle);
			if (modelBean==null) {
				Intent intent = new Intent( context.getApplicationContext(), QuanHomeActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required when starting from the application context
				// rather than an activity; CLEAR_TOP closes activities above an existing instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.getApplicationContext().startActivity(intent);
				return;
			}
			if(TextUtils.isEmpty(modelBean.getString("type")))return;
			Intent intent = new Intent( context.getApplicationContext(), NotificationActivity.class);
			// Integer.valueOf throws NumberFormatException for a non-numeric type, and nothing
			// here catches it.
			int goActivity = Integer.valueOf(modelBean.getString("type"));
			if(!TextUtils.isEmpty(modelBean.getString("url"))){
				intent.putExtra("url", modelBean.getString("url"));
			}
			if(!TextUtils.isEmpty(modelBean.getString("title"))){
				intent.putExtra("title", modelBean.getString("title"));
			}
			intent.putExtra(ViewHelper.IDTYPE, goActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.getApplicationContext().startActivity(intent);
		
		}
		
	}
}
