/*
 * Process-wide static state shared across screens: screen metrics, the current user, server-sent
 * configuration and several UI flags. init prepares the screen data and starts the task executor.
 * exit finishes the activity stack and releases that executor. initUserData copies login fields
 * from a ModelBean into the user bean.
 */
package cn.ralrilix.ditan.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralrilix.ditan.bean.DataBean;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.UserBean;
import cn.ralrilix.ditan.biz.TaskExecute;
import cn.ralrilix.ditan.biz.ViewHelper;

//全局数据
public class GlobalData {
	/**
	 * 屏幕数据
	 */
	public static DataBean dataBean = new DataBean();

	/**
	 * 当前用户
	 */
	public static UserBean userBean = new UserBean();

	/**
	 * 服务器下发的地址配置
	 */
	public static ModelBean urlBean = new ModelBean();

	/**
	 * 我的页面的用户与分享信息
	 */
	public static ModelBean userInfoBean;

	/**
	 * 下一个网页的标题
	 */
	public static String title;

	/**
	 * 按了Home键后, 回来时检查剪贴板
	 */
	public static boolean checkClipboard = false;

	/**
	 * 剪贴板搜索弹窗是否已显示
	 */
	public static boolean checkHaveShowSlipPop = false;

	/**
	 * 首页是否需要刷新
	 */
	public static boolean homeRefresh = false;

	/**
	 * 我的积分
	 */
	public static int myIntegral = 0;

	/**
	 * 淘宝客户端的包名
	 */
	private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

	public static void init(Context context) {
		dataBean.init(context);
		TaskExecute.init();
	}

	public static int getWinW(Context context) {
		return dataBean.getWinW(context);
	}

	public static int getWinH(Context context) {
		return dataBean.getWinH(context);
	}

	/**
	 * 是否安装了淘宝客户端
	 */
	public static boolean getExistTaobaoApp(Context context) {
		return ViewHelper.checkApkExist(context, TAOBAO_PACKAGE);
	}

	/**
	 * 保存登录返回的用户数据
	 */
	public static void initUserData(Context context, ModelBean user) {
		if (user == null) {
			return;
		}
		// Fields are copied one by one by key; the uid and avatar setters also take the context.
		userBean.setUid(context, user.getString("userid"));
		userBean.setUserName(user.getString("username"));
		userBean.setSex(user.getString("sex"));
		userBean.setAvater(context, user.getString("avatar"));
		// Integral is parsed only when present, so an empty value keeps the previous score; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(user.getString("integral"))) {
			myIntegral = Integer.valueOf(user.getString("integral"));
			userBean.setIntegral(myIntegral);
		}
	}

	/**
	 * 退出程序: 关闭所有页面, 停止线程池
	 */
	public static void exit(Context context) {
		// finishAffinity closes this activity and those below it in the task; a non-Activity
		// context only releases the executor.
		if (context instanceof Activity) {
			((Activity) context).finishAffinity();
		}
		TaskExecute.relase();
	}
}
