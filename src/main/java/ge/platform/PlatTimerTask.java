/*
 * Daemon timer task that calls refreshCache on PlatUtil's user, layout, parameter and desktop
 * helpers, first after one period and then every c_maxCacheTime seconds. startTimer is
 * synchronized and checks the static timer, so repeated calls schedule a single task.
 */
package ge.platform;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 平台定时任务：每 PlatUtil.c_maxCacheTime 秒刷新平台配置缓存（模块、布局、参数、桌面），
 * 使配置文件的修改在运行中生效
 */
public class PlatTimerTask extends TimerTask {
	private static Timer timer = null;

	public static synchronized void startTimer() {
		if (timer == null) {
			// Seconds are turned into milliseconds; for example, a c_maxCacheTime of 300 gives
			// 300000 ms for both the first delay and the period.
			long lPeriod = PlatUtil.c_maxCacheTime * 1000L;
			timer = new Timer(true);
			timer.schedule(new PlatTimerTask(), lPeriod, lPeriod);
		}
	}

	@Override
	public void run() {
		// Exceptions are swallowed because an uncaught one would end the Timer's thread and stop
		// every later refresh. A failure in one helper still skips the helpers after it in that
		// run.
		try {
			PlatUtil.UserUtil().refreshCache();
			PlatUtil.LayoutUtil().refreshCache();
			PlatUtil.ParamUtil().refreshCache();
			PlatUtil.DesktopUtil().refreshCache();
		} catch (Exception e) {
		}
	}
}
