package cn.ralrilix.ditan.utils;

import java.util.Random;

/**
 * rand工具类
 * 
 * 功能说明: 
 * 1.随机得到两数之间的数字
 * 2.随机得到0-32766之间的数
 */
public class RandUtil {
	
	/**
	 * 功能说明:随机得到0-32766之间的数
	 * 
	 * @return 
	 */
	public static int rand() {

		Random random = new Random();
		return random.nextInt(32767);
	}
	
	/**
	 * 功能说明:随机得到两数之间的数字
	 * 
	 * @param from
	 * @param to
	 * @return 
	 */
	public static int randfromto(float from, float to) {
		// Floats are truncated toward zero, so 2.9 becomes 2.
		return randfromto((int) from, (int) to);
	}

	/**
	 * 功能说明:随机得到两数之间的数字
	 * 
	 * @param from
	 * @param to
	 * @return 
	 */
	public static int randfromto(final int from, final int to) {
		
		if (to == from) {
			return from;
		}
		else {
			// For from 3 and to 5, rand()%3 + 3 gives 3 to 5 inclusive.
			return rand() % (to - from + 1) + from;
		}
	}
}
