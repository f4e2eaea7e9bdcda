/*
 * Stores and reads app-wide settings as key/value pairs in one private SharedPreferences file,
 * using the string constants below as keys. Each typed save/get pair opens that file through the
 * application context, so the store does not depend on the lifetime of whatever Activity passed
 * the Context in. A null Context makes saves do nothing and reads return the type's default ("",
 * 0, false, 0L). A key that was never written returns the same default, so callers cannot tell the
 * two cases apart.
 */
package cn.ralrilix.ditan.biz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 顶体公共数据保存类
 * 
 */
public class SharePrefData {

	public static final String USER_NAME = "username";
	public static final String USER_ID = "user_id";
	public static final String USER_PHONE = "phonenum";
	public static final String USER_PASSWORD = "userpassword";
	public static final String USER_OPENID = "openid";
	public static String JPUSHID = "jpushid";
	public static final String USER_AVATER = "avaterpic";
	public static final String USER_SEX = "sex";
	public static final String isFirstLoad = "isfirst";
	public static final String tbcart_checktime = "tbcart_checktime";
	public static final String APK = "apk";
	public static final String taobaocartid="taobaocartid";
	public static final String SEARCHSLIPBOARD="SEARCHSLIPBOARD";
	public static final String CLIPBOARDSTR="CLIPBOARDSTR";
	public static final String CHECKGUESSPOP="CHECKGUESSPOP";
	public static final String SEARCHHISTROYSTR="historysearchstr";
	public static final String jpush_ChannelId = "jpush_ChannelId";
	
	/**
	 * Name of the single preferences file used by every method here; changing it makes previously
	 * saved values unreadable through this class.
	 */
	private final static String prefName = "whyprefdata";

	/**
	 * apply() updates the in-memory copy at once and writes to disk in the background, so a read
	 * right after this call already sees the new value.
	 */
	public static void saveStrToPref(Context context,String pre_key, String pre_value) {
		if (context == null) {
			return;
		}
		SharedPreferences pre = context.getApplicationContext()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (pre != null) {
			pre.edit().putString(pre_key, pre_value).apply();
		}
	}

	/**
	 * Returns "" both for a missing key and for a null Context.
	 */
	public static String getStrFromPref(Context context,String pref_key) {
		if (context == null) {
			return "";
		}
		SharedPreferences pre = context.getApplicationContext()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (pre != null) {
			return pre.getString(pref_key, "");
		}
		return "";
	}

	public static void saveIntToPref(Context context,String pre_key, int pre_value) {
		if (context == null) {
			return;
		}
		SharedPreferences pre = context.getApplicationContext()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (pre != null) {
			pre.edit().putInt(pre_key, pre_value).apply();
		}
	}

	/**
	 * Reading a key with a getter of a different type than it was saved with makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static int getIntFromPref(Context context,String pref_key) {
		if (context == null) {
			return 0;
		}
		SharedPreferences pre = context.getApplicationContext()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (pre != null) {
			return pre.getInt(pref_key, 0);
		}
		return 0;
	}

	public static void saveBooleanToPref(Context context,String pre_key, boolean pre_value) {
		if (context == null) {
			return;
		}
		SharedPreferences pre = context.getApplicationContext()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (pre != null) {
			pre.edit().putBoolean(pre_key, pre_value).apply();
		}
	}

	public static boolean getBooleanFromPref(Context context,String pref_key) {
		if (context == null) {
			return false;
		}
		SharedPreferences pre = context.getApplicationContext()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (pre != null) {
			return pre.getBoolean(pref_key, false);
		}
		return false;
	}

	/**
	 * Unlike the other savers this uses commit(), which writes to disk synchronously on the
	 * calling thread; its boolean result is ignored.
	 */
	public static void saveLongToPref(Context context,String pre_key, long pre_value) {
		if (context == null) {
			return;
		}
		SharedPreferences pre = context.getApplicationContext()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (pre != null) {
			pre.edit().putLong(pre_key, pre_value).commit();
		}
	}

	public static long getLongFromPref(Context context,String pref_key) {
		if (context == null) {
			return 0;
		}
		SharedPreferences pre = context.getApplicationContext()
				.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (pre != null) {
			return pre.getLong(pref_key, 0);
		}
		return 0;
	}
}
