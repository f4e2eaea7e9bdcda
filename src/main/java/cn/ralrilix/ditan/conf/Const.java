/*
 * Static app settings: a logging switch, a version name and a lookup of the package version code
 * that returns 0 on failure.
 */
package cn.ralrilix.ditan.conf;

import android.content.Context;

//常量
public class Const {
	/**
	 * 是否打印日志
	 */
	public static boolean isPrintLog = false;

	/**
	 * 版本名称, 第一次请求时从包信息读取
	 */
	public static String VERSION = "";

	/**
	 * 版本号, 读取失败时为0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
