/*
 * Keeps one shared client to the server named by a site setting. The client is created on first
 * request and dropped by closeXOSClient, and both methods lock on the class.
 */
package ge.xos.mobile;

import ge.client.XOSGEClient;

import xos.Util;

public class XOSGEMobileUtil {
	// site setting holding the connection string of the XOS GE server the app talks to
	public static final String XOSGE_SERVER_CONNECTION_OPTION = "__XOS_GEServer_Connection_String__";

	private static XOSGEClient xosClient = null;

	/**
	 * The client of the XOS GE server named by the site setting; null while the setting is empty
	 * or does not open.
	 */
	public static synchronized XOSGEClient getXOSClient() {
		if (xosClient == null) {
			String strConnection = Util.getSiteConfigString(XOSGE_SERVER_CONNECTION_OPTION, "");
			// A null result leaves the field null, so the next call reads the setting again and
			// retries.
			xosClient = XOSGEClient.getClient(strConnection, false);
		}
		return xosClient;
	}

	public static synchronized void closeXOSClient() {
		if (xosClient != null) {
			xosClient.close();
			xosClient = null;
		}
	}
}
