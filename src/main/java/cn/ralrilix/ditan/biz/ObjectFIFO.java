/*
 * Fixed-capacity blocking ring buffer. add waits while the buffer is full, and remove waits while
 * it is empty, both on this object's monitor. head is the next slot to read, tail is the next slot
 * to write, and size is the count between them.
 */
package cn.ralrilix.ditan.biz;

/**
 * 空闲工作线程的先进先出队列, 取不到时等待
 */
public class ObjectFIFO {
	private Object[] queue;
	private int head;
	private int tail;
	private int size;

	public ObjectFIFO(int capacity) {
		queue = new Object[capacity];
	}

	/**
	 * 队列满时等待空位
	 */
	public synchronized void add(Object obj) throws InterruptedException {
		while (size == queue.length) {
			wait();
		}
		queue[tail] = obj;
		tail = (tail + 1) % queue.length;
		size++;
		notifyAll();
	}

	/**
	 * 队列为空时等待, 再取出队首
	 */
	public synchronized Object remove() throws InterruptedException {
		while (size == 0) {
			wait();
		}
		Object obj = queue[head];
		queue[head] = null;
		head = (head + 1) % queue.length;
		size--;
		notifyAll();
		return obj;
	}

	/**
	 * 取出全部, 不等待
	 */
	public synchronized Object[] removeAll() throws InterruptedException {
		Object[] list = new Object[size];
		for (int i = 0; i < list.length; i++) {
			// size was read under the same lock, so each remove finds an element and never waits.
			list[i] = remove();
		}
		return list;
	}
}
