/*
 * Lists the route kinds that XOSWebServer.route matches, ignoring case, against a URL's first path
 * segment.
 */
package xos.http;

public enum RouteType
{
	None, XOS_IX, XOS_I, XOS_R, XOS, AppStore, AppDev
}
