package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.os.Looper;

import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DMTest {

	@BeforeClass
	public static void startServer() throws Exception {
		LocalServer.start();
	}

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
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
		return results;
	}

	@Test
	public void resultReachesListenerOnMainLooperWithTaskId() throws Exception {
		ResultData result = process("top100/index").get(0);
		assertEquals("top100/index", result.getTaskid());
		assertEquals(10, result.getList("result").size());
	}

	@Test
	public void failedRequestGivesNull() throws Exception {
		assertNull(process("no/such").get(0));
	}
}
