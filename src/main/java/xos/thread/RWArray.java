/*
 * Queues objects in a LinkedList, with every method synchronized on the instance; add and pushBack
 * both append at the tail.
 */
package xos.thread;

import java.util.LinkedList;

/**
 * 线程安全的队列
 */
public class RWArray {
	private final LinkedList<Object> items = new LinkedList<Object>();

	public synchronized boolean add(Object obj) {
		return items.add(obj);
	}

	public synchronized void pushBack(Object obj) {
		items.addLast(obj);
	}

	/**
	 * 取出队首元素,队列为空返回null
	 */
	public synchronized Object popFront() {
		// A stored null and an empty queue both give null.
		return items.isEmpty() ? null : items.removeFirst();
	}

	public static String decodeString(String s) {
		return s;
	}
}
