/*
 * Drives UpdateApk.doApk against the server started through Screens. One test follows the download
 * to the install prompt and compares the saved file with the server's bytes. The other only waits
 * for the listener overload to report completion.
 */
package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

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

	@Test
	public void downloadWritesServersApkThenAsksToInstall() throws Exception {
		Screens.startServer();
		String url = "http://api.example/apk/whynot_1.1.apk";
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		UpdateApk.doApk(RuntimeEnvironment.getApplication(), url);
		// The install intent marks the end of the download; idling afterwards runs pending
		// main-looper work before the toast text is read.
		Screens.waitFor(() -> app.peekNextStartedActivity() != null);
		Screens.idle(0);
		assertEquals("有新版本,请安装更新,谢谢...", ShadowToast.getTextOfLatestToast());

		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(LocalFileStore.getTmpPath(), apk.getPath());
		// The expected bytes come from a second request to the same URL, so the check holds for
		// whatever file the server serves.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void listenerHearsWhenDownloadFinishes() {
		Screens.startServer();
		AtomicBoolean finished = new AtomicBoolean();
		UpdateApk.doApk(RuntimeEnvironment.getApplication(), "http://api.example/apk/whynot_1.1.apk",
				result -> finished.set(true));
		// Passes only once the listener has run; the result itself is not inspected.
		Screens.waitFor(finished::get);
	}
}
