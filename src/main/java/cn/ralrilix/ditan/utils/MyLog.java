package cn.ralrilix.ditan.utils;

import android.util.Log;

import cn.ralrilix.ditan.conf.Const;

/**
 * log日志工具类
 */
public class MyLog {

	/**
	 * 打印字符串 tag=
	 * 
	 * @param str
	 *            字符串
	 */
	public static void print(String str) {
		// Every overload logs at debug level only while Const.isPrintLog is set. Otherwise it does
		// nothing.
		if (Const.isPrintLog) {
			Log.d("String=", str);
		}
	}

	/**
	 * 打印int类型 tag=
	 * 
	 * @param num
	 *            整型数
	 */
	public static void print(int num) {
		if (Const.isPrintLog) {
			Log.d("num=", num + "");
		}
	}

	/**
	 * 打印字符串
	 * 
	 * @param tag
	 *            自定义标签
	 * @param str
	 *            字符串
	 */
	public static void print(String tag, String str) {
		if (Const.isPrintLog) {
			Log.d(tag, str);
		}
	}

	/**
	 * 打印int类型 标签为str
	 * 
	 * @param str
	 *            字符串
	 * @param num
	 *            整型数
	 */
	public static void print(String str, int num) {
		if (Const.isPrintLog) {
			Log.d("String=" + str, "num=" + num);
		}
	}

	/**
	 * 打印int类型 标签为str
	 * 
	 * @param num
	 *            整型数
	 * @param str
	 *            字符串
	 */
	public static void print(int num, String str) {
		// Gives the same output as print(String, int), whichever order the arguments come in.
		if (Const.isPrintLog) {
			Log.d("String=" + str, "num=" + num);
		}
	}

	/**
	 * 以整型数tag为标签打印value
	 * 
	 * @param tag
	 *            标签
	 * @param value
	 *            整型数
	 */
	public static void print(int tag, int value) {
		if (Const.isPrintLog) {
			Log.d(tag + "", value + "");
		}
	}
}
