package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import cn.ralrilix.ditan.Screens;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {

	/**
	 * 每建一个 Application, LocalFileStore.init 就把根目录接在上一次的前面 (手机上每个进程只建一次);
	 * Robolectric 每个测试都建一次而静态值留着, 几十个测试后路径过长, 更新包写不进去. 下载前换回本次的目录.
	 */
	static void freshFileRoot() throws Exception {
		File dir = new File(LocalFileStore.getRootPath(RuntimeEnvironment.getApplication()), ".whynot");
		dir.mkdirs();
		Field root = LocalFileStore.class.getDeclaredField("DIR_ROOT");
		root.setAccessible(true);
		root.set(null, dir.getPath() + "/");
	}

	@Test
	public void downloadWritesServersApkThenAsksToInstall() throws Exception {
		Screens.startServer();
		freshFileRoot();
		String url = "http://api.example/apk/whynot_1.1.apk";
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		UpdateApk.doApk(RuntimeEnvironment.getApplication(), url);
		Screens.waitFor(() -> app.peekNextStartedActivity() != null);
		Screens.idle(0);
		assertEquals("有新版本,请安装更新,谢谢...", ShadowToast.getTextOfLatestToast());

		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(LocalFileStore.getTmpaPath(), apk.getPath());
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}
}
