/*
 * A fixed-size pool in which execute only queues a Runnable. One serve thread takes queued tasks
 * in order, gets an idle worker from idleWorkers and hands the task to it. All workers are created
 * up front and share the same idle FIFO. The count is at least 1, so a requested size of 0 or less
 * gives one worker.
 */
package cn.ralrilix.ditan.biz;

public class ThreadPool {
	// 用于放置正在等待的线程
	private ObjectFIFO idleWorkers;

	// 工作者数组
	private ThreadPoolWorker[] workerList;

	// 同步的用户需求队列
	private SyncLinkedList taskQueue = new SyncLinkedList();

	/**
	 * volatile so the serve thread sees the write made by stopServeThread without locking.
	 */
	private volatile boolean noStopServed = true;

	// 服务线程，用于处理用户需求队列
	private Thread serveThread;

	// 线程池的平均线程数
	int numberOfThreads;

	/**
	 * 初始化数据
	 * 
	 * @param numOfThreads
	 *            平均线程数
	 */
	public ThreadPool(int numOfThreads) {
		// 可用的线程数
		numberOfThreads = Math.max(1, numOfThreads);

		// 初始化等待的线程
		idleWorkers = new ObjectFIFO(numberOfThreads);

		// 产生平均数目的线程，并让它们运行
		workerList = new ThreadPoolWorker[numberOfThreads];

		for (int i = 0; i < workerList.length; i++) {
			workerList[i] = new ThreadPoolWorker(idleWorkers);
		}

		// 用于处理用户需求队列
		serveThread = new Thread(new Runnable() {
			public void run() {
				try {
					doServe();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		serveThread.start();
	}

	/**
	 * 帮助线程池将这个任务分配给一个工作线程
	 */
	public void execute(Runnable r) throws InterruptedException {

		taskQueue.addElement(r);

	}

	/**
	 * 帮助线程处理用户需求队列以及将用户需求分配给工作线程
	 * 
	 */
	private void doServe() {

		Runnable r = null;
		ThreadPoolWorker worker;
		while (noStopServed) {

			try {

				// Blocks on the queue until a task arrives. The interrupt from stopServeThread
				// breaks this wait with InterruptedException; the handler re-sets the interrupt
				// flag and the loop re-checks noStopServed.
				r = taskQueue.removeFirstElement();
				if (r != null) {
					worker = (ThreadPoolWorker) idleWorkers.remove();
					worker.process(r);
				}
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				// empty
			}
		}

	}

	/**
	 * 停止所有的空闲线程
	 */
	public void stopRequestIdleWorkers() {
		try {
			Object[] idleThread = idleWorkers.removeAll();
			for (int i = 0; i < idleThread.length; i++) {
				((ThreadPoolWorker) idleThread[i]).stopRequest();
			}
		}

		catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
	}

	public void stopServeThread() {
		noStopServed = false;
		serveThread.interrupt();
	}

	/**
	 * 停止这个线程池
	 */
	public void stop() {
		stopRequestIdleWorkers();

		try {
			// Gives idle workers 250 ms to stop before any worker still alive is sent its own stop
			// request.
			Thread.sleep(250);
		} catch (InterruptedException expected) {
		}

		// 停止所有的线程
		for (int i = 0; i < workerList.length; i++) {
			if (workerList[i].isAlive()) {
				workerList[i].stopRequest();
			}
		}
		stopServeThread();
	}

	/**
	 * 重新开始线程池
	 */
	public void restart() {
		try {
			stop();
			Thread.sleep(250);
			// 清空线程池
			idleWorkers.removeAll();

			// 产生工作者数组
			for (int i = 0; i < workerList.length; i++) {
				workerList[i] = new ThreadPoolWorker(idleWorkers);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
