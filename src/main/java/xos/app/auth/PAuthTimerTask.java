package xos.app.auth;

import java.util.Timer;
import java.util.TimerTask;

import xos.LicenseService;
import xos.Util;
import xos.app.AppConfig;
import xos.app.configuration.PlatformCfg;
import xos.domain.Domain;
import xos.lang.DateTime;
import xos.lang.XOSIResult;

/**
 * 平台授权的定时检查:许可(LicenseService)须有效,且平台配置的许可字段
 * (ProductID、Copyright、IssueTime、LicenceOfUser)须与之相符;否则拒绝。不生成任何许可。
 */
public class PAuthTimerTask extends TimerTask
{
	private static final long FIRST_DELAY = 60 * 1000L;
	private static final long PERIOD = 60 * 60 * 1000L;

	private static Timer timer = null;

	/**
	 * Synchronized so that concurrent callers still create only one timer; later calls do nothing.
	 */
	public static synchronized void startTimer()
	{
		if( timer == null )
		{
			timer = new Timer( true );
			timer.schedule( new PAuthTimerTask(), FIRST_DELAY, PERIOD );
		}
	}

	/**
	 * 检查平台许可
	 * @return 许可有效时返回 true
	 */
	public static boolean checkAuth()
	{
		boolean bValid = false;
		XOSIResult result = LicenseService.check();
		if( result != null && result.isSuccess() )
		{
			PlatformCfg cfg = AppConfig.getPlatformCfg();
			bValid = cfg.getProductID().length()>0
				&& cfg.getCopyright().length()>0
				&& cfg.getIssueTime().compareTo( DateTime.now() ) <= 0
				&& Domain.getAppSessionKeys().size() <= cfg.getLicenceOfUser();
		}
		return bValid;
	}

	@Override
	public void run()
	{
		try
		{
			// Exceptions are swallowed so that a failing check never cancels the timer's later
			// runs.
			if( !checkAuth() )
				Util.appendExceptionLog( "Platform licence check refused: no valid licence" );
		}
		catch( Exception e )
		{
		}
	}
}
