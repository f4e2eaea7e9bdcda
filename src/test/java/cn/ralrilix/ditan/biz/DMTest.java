/*
 * Tests DM's two asynchronous entry points against the local server. process sends a request and
 * hands a parsed ResultData to an ITaskListener, and getHttpFile streams a remote file into an
 * OutputStream. In both, failure reaches the listener as a null result. The server is started
 * once, before any test in the class.
 */
package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.os.Looper;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DMTest {

	@BeforeClass
	public static void startServer() throws Exception {
		LocalServer.start();
	}

	/**
	 * Sends one request with p=1, then polls up to 100 times at 50 ms, about five seconds, idling
	 * the main looper each time. The listener runs on the main looper, so it is delivered only
	 * when that looper is idled.
	 */
	private static List<ResultData> process(String portSign) throws Exception {
		final List<ResultData> results = new ArrayList<ResultData>();
		final List<Thread> threads = new ArrayList<Thread>();
		InputData input = new InputData();
		input.set("p", 1);
		DM.process(portSign, input, new ITaskListener() {
			@Override
			public void taskFinished(ResultData result) {
				threads.add(Thread.currentThread());
				results.add(result);
			}
		});
		for (int i = 0; i < 100 && results.isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, results.size());
		// Exactly one callback, delivered on the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
		return results;
	}

	@Test
	public void resultReachesListenerOnMainLooperWithTaskId() throws Exception {
		ResultData result = process("top100/index").get(0);
		// The task id echoes the port sign, and the top100 reply lists ten entries.
		assertEquals("top100/index", result.getTaskid());
		assertEquals(10, result.getList("result").size());
	}

	@Test
	public void failedRequestGivesNull() throws Exception {
		// An unknown port sign still calls the listener once, with null.
		assertNull(process("no/such").get(0));
	}

	private static final String APK = "http://api.example/apk/whynot_1.1.apk";

	/**
	 * Screens.waitFor does the waiting here. The fourth argument is passed as null.
	 */
	private static ResultData download(OutputStream out) {
		final List<ResultData> results = new ArrayList<ResultData>();
		DM.getHttpFile(APK, out, new ITaskListener() {
			@Override
			public void taskFinished(ResultData result) {
				results.add(result);
			}
		}, null);
		Screens.waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	@Test
	public void finishedDownloadReachesListenerWithResult() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertNotNull(download(out));
		// The same URL is read directly, and the two byte arrays must match exactly.
		try (InputStream in = new URL(APK).openStream()) {
			assertArrayEquals(in.readAllBytes(), out.toByteArray());
		}
	}

	@Test
	public void downloadThatCannotBeWrittenGivesNull() throws Exception {
		FileOutputStream closed = new FileOutputStream(File.createTempFile("whynot", ".apk"));
		// The stream is closed before the download starts, so writing fails and the listener
		// receives null.
		closed.close();
		assertNull(download(closed));
	}
}
