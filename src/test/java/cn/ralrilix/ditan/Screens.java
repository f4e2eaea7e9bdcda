package cn.ralrilix.ditan;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import localserver.LocalServer;

/**
 * 测试用: 启动本地服务器, 等后台请求的结果回到主线程
 */
public final class Screens {

	public static void startServer() {
		try {
			LocalServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 反复让主线程处理消息, 直到条件成立(最多10秒)
	 */
	public static void waitFor(BooleanSupplier done) {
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
