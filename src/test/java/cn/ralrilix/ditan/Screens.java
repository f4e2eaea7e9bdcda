/*
 * Helpers for Robolectric tests. startServer starts the local server, resets LocalFileStore's
 * static path fields by reflection and only then calls init, so each test sees paths built from a
 * single root prefix. waitFor and idle alternate real sleeps with running the due main-looper
 * messages, so results that background requests post to the main thread get delivered.
 */
package cn.ralrilix.ditan;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.biz.DirectoryContent;
import cn.ralrilix.ditan.biz.JsonParse;
import cn.ralrilix.ditan.biz.LocalFileStore;

import localserver.LocalServer;

/**
 * 测试用: 启动本地服务器, 等后台请求的结果回到主线程
 */
public final class Screens {

	/**
	 * 启动本地服务器, 并让缓存路径回到一次启动后的样子: Robolectric 每个测试都新建 Application,
	 * LocalFileStore.init 每次都把根目录再加到静态路径前面, 路径会越来越长
	 */
	public static void startServer() {
		try {
			LocalServer.start();
			String[][] paths = { { "DIR_ROOT", "/.whynot/" }, { "DIR_TMP", "/.whynot/tmp/" },
					{ "DIR_IMG", "/.whynot/images/" }, { "DIR_CONF", "/.whynot/conf/" },
					{ "AVATER_IMG", "/.whynot/tmp/pic" } };
			for (String[] path : paths) {
				Field field = LocalFileStore.class.getDeclaredField(path[0]);
				field.setAccessible(true);
				// The fields are static, so the target object is null; any reflection failure is
				// rethrown unchecked below.
				field.set(null, path[1]);
			}
			LocalFileStore.init(RuntimeEnvironment.getApplication());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 直接向本地服务器要这个用户领过的券, 用来等领券的记录到达服务器
	 */
	public static List<ModelBean> myCoupons(String uid) {
		String json = DirectoryContent.retrieveContent("mycoupon/index", "p=1&dlsource=default&userid=" + uid, true);
		return JsonParse.getJsonPareseData(json).getModel("r").getList("list");
	}

	/**
	 * 反复让主线程处理消息, 直到条件成立(最多10秒)
	 */
	public static void waitFor(BooleanSupplier done) {
		// At most 400 rounds of 25 ms each; the condition is checked before every round, so the
		// method returns at once if it already holds.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			idle(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * 等一段时间, 期间主线程照常处理消息
	 */
	public static void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		ShadowLooper.idleMainLooper();
	}
}
