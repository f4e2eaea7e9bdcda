/*
 * A task queue whose add wakes one waiting thread and whose remove blocks while the list is empty,
 * letting producers hand Runnables to a consumer thread.
 */
package cn.ralrilix.ditan.biz;

import java.util.LinkedList;

public class SyncLinkedList extends LinkedList {
	public SyncLinkedList() {
		super();

	}

	public synchronized void addElement(Runnable r) {
		this.add(r);
		notify();
	}

	/**
	 * 队列为空时等待新任务，再取出队首任务
	 */
	public synchronized Runnable removeFirstElement() throws InterruptedException {
		if (this.size() == 0) {

			wait();

		}
		return (Runnable) this.removeFirst();
	}
}
