/*
 * Static picker state shared across screens: the selected images and a counter.
 */
package cn.ralrilix.ditan.addpic;

import java.util.ArrayList;

/**
 * 选图页面之间共享的已选图片
 */
public class Bimp {
	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
