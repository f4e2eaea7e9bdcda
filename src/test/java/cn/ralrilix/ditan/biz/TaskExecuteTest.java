/*
 * Queues twenty sleeping tasks through TaskExecute and checks that each one runs off the calling
 * thread, counted by task index and by worker thread name, before releasing the workers.
 */
package cn.ralrilix.ditan.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskExecuteTest {

	@Test
	public void everyQueuedTaskRunsOnTheWorkers() throws Exception {
		int count = 20;
		final CountDownLatch done = new CountDownLatch(count);
		final Set<String> threads = Collections.synchronizedSet(new HashSet<String>());
		final Set<Integer> ran = Collections.synchronizedSet(new HashSet<Integer>());
		final Thread caller = Thread.currentThread();
		for (int i = 0; i < count; i++) {
			final int n = i;
			TaskExecute.execute(new Runnable() {
				public void run() {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						// Returning here skips the count-down, so the await below would time out
						// and fail.
						return;
					}
					// A task run inline on the test thread still counts down but records no index,
					// so the size check against count fails.
					if (Thread.currentThread() != caller) {
						threads.add(Thread.currentThread().getName());
						ran.add(n);
					}
					done.countDown();
				}
			});
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(count, ran.size());
		// 三个工作线程分担任务
		assertEquals(3, threads.size());
		TaskExecute.relase();
	}
}
