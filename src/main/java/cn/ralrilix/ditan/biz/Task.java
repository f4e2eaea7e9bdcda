/*
 * Runs one server request. The InputData is turned into a key=value query string, with shared
 * client parameters added. That string is sent to subPath through
 * DirectoryContent.retrieveContent, and JsonParse turns the returned JSON text into a ResultData.
 */
package cn.ralrilix.ditan.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.conf.Const;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.utils.MyLog;
import cn.ralrilix.ditan.utils.StringUtil;

import java.util.Iterator;

public class Task {
	private InputData input = null;
	private String subPath = "";

	public Task(String subPath, InputData data) {
		this.input = data;
		this.subPath = subPath;
	}

	public ResultData run(Context context) {
		// Uses true as the encode flag passed on to retrieveContent.
		return run(context, true);
	}

	public ResultData run(Context context, boolean encode) {
		String inputStr = parseParam(context, input);
		String jsonData = DirectoryContent.retrieveContent(subPath, inputStr, encode);

		return JsonParse.getJsonPareseData(jsonData);
	}

	/**
	 * Mutates the caller's InputData by adding cv, dlsource, vid and, when a user id is known,
	 * userid before building the string. A null InputData yields "" and gets none of these.
	 */
	private String parseParam(Context context, InputData data) {
		if (data == null) {
			return "";
		}
		// Caches the version name in the static Const.VERSION, so it is looked up only once per
		// process.
		if (TextUtils.isEmpty(Const.VERSION)) {
			Const.VERSION = ViewHelper.getVersionName(context);
		}
		data.set("cv", Const.VERSION);
		data.set("dlsource", "default");
		data.set("vid", Const.getVersionCode(context));
		if (!TextUtils.isEmpty(GlobalData.userBean.getUid(context))) {
			data.set("userid", GlobalData.userBean.getUid(context));
		}

		Iterator<String> it = data.keys();
		while (it.hasNext()) {
			String key = it.next();
			MyLog.print("#######REQUEST: ", key + "=" + data.get(key));
		}

		// Keys with empty names, null values or empty values are left out; for example, {a=1, b=2}
		// becomes "a=1&b=2".
		StringBuilder sb = new StringBuilder();
		it = data.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			Object obj = data.get(key);

			if (obj == null) {
				continue;
			}

			String value = obj.toString();
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			if (it.hasNext()) {
				sb.append(key + "=" + value + "&");
			} else {
				sb.append(key + "=" + value);
			}
		}

		String postString = sb.toString();
		MyLog.print("postString=", postString);
		return postString;
	}

	private String getSessionMd5Str(String ck, String now) {
		MyLog.print("ck+now=", now + ck);
		String md5_str = StringUtil.toMd5(now + ck);
		MyLog.print("ck+now=md5=", md5_str);

		if (!TextUtils.isEmpty(md5_str) && md5_str.length() > 24) {
			return md5_str.substring(8, 24);
		}
		return md5_str;
	}

	private void saveJsonData(String jsonData) {
	}
}
