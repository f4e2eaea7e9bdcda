/*
 * Looks up resource IDs by name and type in the application's own package. init must run first;
 * until then every lookup returns 0, as getIdentifier also does for an unknown name.
 */
package cn.ralrilix.ditan.addpic;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名字取资源ID, 名字不存在时返回0
 */
public class Res {
	private static Resources resources;
	private static String packageName;

	public static void init(Context context) {
		// Takes the application context, so the static fields hold no reference to the calling
		// activity.
		Context app = context.getApplicationContext();
		resources = app.getResources();
		packageName = app.getPackageName();
	}

	private static int getID(String name, String type) {
		if (resources == null) {
			return 0;
		}
		return resources.getIdentifier(name, type, packageName);
	}

	public static int getWidgetID(String name) {
		return getID(name, "id");
	}

	public static int getLayoutID(String name) {
		return getID(name, "layout");
	}

	public static int getDrawableID(String name) {
		return getID(name, "drawable");
	}

	public static int getStyleID(String name) {
		return getID(name, "style");
	}

	public static int getAnimID(String name) {
		return getID(name, "anim");
	}
}
