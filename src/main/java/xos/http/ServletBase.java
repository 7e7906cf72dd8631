/*
 * Base servlet that turns every HTTP request into one onProcess call. service wraps the request
 * and response in a ServletRequestContext and passes the remote IP and port string along with it.
 * It then flushes the response even when onProcess throws, so subclasses only implement onProcess.
 */
package xos.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import xos.Util;

public abstract class ServletBase extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	public abstract void onProcess(String strClientInfo, HttpContext oContext);

	public boolean isEnableLog()
	{
		// Logging is off unless a subclass overrides this.
		return false;
	}

	public void appendDebugLog(String strText)
	{
		Util.appendDebugLog(strText);
	}

	public void appendExceptionLog(String strText)
	{
		Util.appendExceptionLog(strText);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// One context per request; onProcess must not keep it past the call, because complete
		// flushes the response right after.
		ServletRequestContext context = new ServletRequestContext(request, response);
		try {
			onProcess(context.getRemoteIPAndPort(), context);
		} finally {
			context.complete();
		}
	}
}
