/*
 * Measures elapsed wall-clock milliseconds, either from one shared start time or from separate
 * start times kept per string ID in a Hashtable. Each per-ID reading consumes that ID's start
 * time.
 */
package xos.thread;

import java.util.Hashtable;

/**
 * 计时器,可按标识分别计时
 */
public class StopWatch {
	private long startTime = 0;
	private final Hashtable<String, Long> startTimes = new Hashtable<String, Long>();

	public StopWatch() {
	}

	public StopWatch(boolean bStart) {
		if (bStart)
			start();
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void start(String strID) {
		startTimes.put(strID, System.currentTimeMillis());
	}

	/**
	 * Returns 0 while start() has never been called, because startTime keeps its initial 0.
	 */
	private long getElapsed() {
		return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
	}

	/**
	 * 返回开始后经过的时间,如"15ms"
	 */
	public String getElapsedString() {
		return getElapsed() + "ms";
	}

	public String getElapsedString(String strID) {
		// remove() means each ID can be read only once: a second read, or an ID that was never
		// started, yields "0ms".
		Long lStart = startTimes.remove(strID);
		long l = lStart == null ? 0 : System.currentTimeMillis() - lStart;
		return l + "ms";
	}

	public static String decode(String s) {
		return s;
	}
}
