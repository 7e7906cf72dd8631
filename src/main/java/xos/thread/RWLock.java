/*
 * Exposes only the write side of a ReentrantReadWriteLock. The same thread may enter again, and
 * must exit once per successful entry.
 */
package xos.thread;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 读写锁
 */
public class RWLock {
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public void enterWriteLock() {
		lock.writeLock().lock();
	}

	/**
	 * 在指定的毫秒数内尝试进入写锁
	 * @return 是否进入写锁
	 */
	public boolean tryEnterWriteLock(int iTimeoutMS) {
		try {
			return lock.writeLock().tryLock(iTimeoutMS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see it, and the attempt counts
			// as failed.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public void exitWriteLock() {
		// Throws IllegalMonitorStateException if the calling thread does not hold the write lock.
		lock.writeLock().unlock();
	}
}
