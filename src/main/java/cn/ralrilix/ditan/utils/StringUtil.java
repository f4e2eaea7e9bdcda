/*
 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, or an empty string if hashing
 * throws.
 */
package cn.ralrilix.ditan.utils;

import java.security.MessageDigest;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * MD5摘要, 32位小写十六进制
	 */
	public static String toMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff drops sign extension, so the byte -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
