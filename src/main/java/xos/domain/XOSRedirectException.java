/*
 * XOSException that also carries a target URL in a public field, which starts empty and is set by
 * the constructor.
 */
package xos.domain;

import xos.lang.XOSException;

public class XOSRedirectException extends XOSException
{
	private static final long serialVersionUID = 1L;

	public String URL = "";

	public XOSRedirectException(String title, String message, String url)
	{
		super(title, message);
		this.URL = url;
	}
}
