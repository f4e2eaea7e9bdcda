/*
 * Holds two lazily created, process-wide ThreadPools: one of 3 workers for general tasks and one
 * of 6 for image and download work. execute and executeImage create their pool on first use, so
 * calling init first is optional. relase stops both pools and nulls them, so the next call builds
 * fresh ones.
 */
package cn.ralrilix.ditan.biz;

public class TaskExecute {
	private static final int INIT_THREAD_NUM = 3;

	private static ThreadPool pool = null;
	private static ThreadPool imagePool = null;

	private static final int INIT_IMAGE_THREAD_NUM = 6;
	public static void init() {
		try {
			if(pool == null){
				pool = new ThreadPool(INIT_THREAD_NUM);
			}
			if(imagePool == null){
				imagePool = new ThreadPool(INIT_IMAGE_THREAD_NUM);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void relase() {
		if (pool != null) {
			pool.stop();
			pool = null;
		}
		if (imagePool != null) {
			imagePool.stop();
			imagePool = null;
		}
	}

	public static void execute(Runnable task) {
		try {
			if(pool == null){
				pool = new ThreadPool(INIT_THREAD_NUM);
			}
			pool.execute(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void executeImage(Runnable task) {
		try {
			if(imagePool == null){
				imagePool = new ThreadPool(INIT_IMAGE_THREAD_NUM);
			}
			imagePool.execute(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
