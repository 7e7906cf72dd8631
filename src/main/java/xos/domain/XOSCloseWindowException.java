/*
 * XOSException with a title and a message, thrown by Domain.validCopyright when no valid licence
 * is found.
 */
package xos.domain;

import xos.lang.XOSException;

public class XOSCloseWindowException extends XOSException
{
	private static final long serialVersionUID = 1L;

	public XOSCloseWindowException(String title, String message)
	{
		super(title, message);
	}
}
