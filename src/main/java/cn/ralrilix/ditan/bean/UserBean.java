/*
 * Keeps user details in plain fields alongside the inherited ModelBean map. The token, uid, phone
 * number and avatar are also saved to preferences under "token", "user_id", "phonenum" and
 * "avaterpic". Their setters write the preference first and then the field. Their Context getters
 * read the preference only while the field is empty, after which the field is reused. Sex, name
 * and integral live only in memory.
 */
package cn.ralrilix.ditan.bean;

import android.content.Context;
import android.text.TextUtils;

import cn.ralrilix.ditan.biz.SharePrefData;

public class UserBean extends ModelBean{
	private String token;
	private String uid;
	private String userName;
	private String sex;
	private String phonenum;
	private String avater;
	private int integral;
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	/**
	 * When the cached token is empty it is read from the "token" preference.
	 */
	public String getToken(Context context) {
		if(TextUtils.isEmpty(token)){
			token = SharePrefData.getStrFromPref(context, "token");
		}
		return token;
	}
	public void setToken(Context context,String token) {
		SharePrefData.saveStrToPref(context, "token", token);
		this.token = token;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Has no preference fallback and returns the field as it is, which stays null until setUid or
	 * getUid(context) fills it.
	 */
	public String getUid() {
		return uid;
	}
	public String getUid(Context context) {
		if(TextUtils.isEmpty(uid)){
			uid = SharePrefData.getStrFromPref(context, "user_id");
		}
		return uid;
	}
	public void setUid(Context context,String uid) {
		SharePrefData.saveStrToPref(context, "user_id", uid);
		this.uid = uid;
	}
	public String getPhonenum(Context context) {
		if(TextUtils.isEmpty(phonenum)){
			phonenum = SharePrefData.getStrFromPref(context, "phonenum");
		}
		return phonenum;
	}
	public void setPhonenum(Context context,String phonenum) {
		SharePrefData.saveStrToPref(context, "phonenum", phonenum);
		this.phonenum = phonenum;
	}
	public String getAvater(Context context) {
		if(TextUtils.isEmpty(avater)){
			avater = SharePrefData.getStrFromPref(context, "avaterpic");
		}
		return avater;
	}
	public void setAvater(Context context,String avater) {
		SharePrefData.saveStrToPref(context, "avaterpic", avater);
		this.avater = avater;
	}
}
