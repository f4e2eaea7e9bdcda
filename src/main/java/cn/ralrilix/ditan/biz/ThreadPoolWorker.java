/*
 * Pool worker: each loop it puts itself on the shared idle queue, blocks on its one-slot handoff
 * box, runs the task it receives and repeats. process puts a task into that box, blocking while an
 * earlier task is still waiting there. Exceptions thrown by a task are printed and do not stop the
 * worker.
 */
package cn.ralrilix.ditan.biz;

/**
 * 工作线程: 空闲时把自己放回空闲队列, 等待分配的任务并执行
 */
public class ThreadPoolWorker {
	private ObjectFIFO idleWorkers;

	// 分配到的任务
	private ObjectFIFO handoffBox = new ObjectFIFO(1);

	private Thread internalThread;

	private volatile boolean noStopRequested = true;

	public ThreadPoolWorker(ObjectFIFO idleWorkers) {
		this.idleWorkers = idleWorkers;

		internalThread = new Thread(new Runnable() {
			public void run() {
				runWork();
			}
		});
		internalThread.start();
	}

	/**
	 * 交给这个工作线程一个任务
	 */
	public void process(Runnable target) throws InterruptedException {
		handoffBox.add(target);
	}

	private void runWork() {
		while (noStopRequested) {
			try {
				idleWorkers.add(this);
				Runnable r = (Runnable) handoffBox.remove();
				runIt(r);
			} catch (InterruptedException x) {
				// An interrupt, such as the one from stopRequest, restores the interrupt flag and
				// ends the thread.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void runIt(Runnable r) {
		try {
			r.run();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 清除任务中可能留下的中断状态
			Thread.interrupted();
		}
	}

	public void stopRequest() {
		noStopRequested = false;
		internalThread.interrupt();
	}

	public boolean isAlive() {
		return internalThread.isAlive();
	}
}
