/*
 * Loads and saves the desktop configuration as an XML file under the platform's config root,
 * keeping one parsed copy in memory. getDeskopConfig reads from the file only when the cache is
 * empty, and in developer mode it also drops the cache once it has aged past
 * PlatUtil.c_maxCacheTime seconds. refreshCache empties it so the next read goes back to the file.
 */
package ge.platform.sys.desktop;

import ge.platform.PlatUtil;
import ge.platform.metadata.form.PrintUtil;
import ge.platform.metadata.manage.action.MDPrint1;
import ge.platform.sys.desktop.config.DesktopConfig;

import xos.FileUtil;
import xos.Util;
import xos.XmlUtil;
import xos.lang.DateTime;

public class DesktopUtil {
	/**
	 * Parsed configuration returned by every getDeskopConfig call until it is cleared; null means
	 * the next read loads from file.
	 */
	private DesktopConfig cachedConfig = null;
	/**
	 * Start of the current cache age window; it is reset only when developer-mode expiry fires,
	 * not when refreshCache clears the cache.
	 */
	private DateTime cacheTime = DateTime.now() ;
	/**
	 * Serializes the whole config to XML and overwrites the file; returns false for a null config.
	 * The cached copy is left untouched, so readers see the old value until refreshCache or
	 * expiry.
	 */
	public boolean saveDesktopConfig( DesktopConfig oConfig ) {
		boolean bResult = false ;
		if ( oConfig != null ) {
			String desktopConfigFileName = PlatUtil.addConfigRootPathToFileName(MDPrint1.ALLATORIxDEMO(""));
			bResult = FileUtil.stringToStream(XmlUtil.toXMLString(oConfig.toXMLDoc(false)), desktopConfigFileName, PrintUtil.ALLATORIxDEMO(""));
		}
		
		return bResult;
	}
	public DesktopConfig getDeskopConfig() {
		// 开发模式下缓存超过60秒则重新加载
		if ( Util.isDeveloperMode() ) {
			DateTime now = DateTime.now();
			long lMs = now.getTime() - cacheTime.getTime();
			// The elapsed milliseconds are converted to seconds before comparing; outside
			// developer mode the cache never expires on its own.
			if ( DateTime.toSeconds(lMs) > PlatUtil.c_maxCacheTime ) {
				cachedConfig = null;
				cacheTime = DateTime.now() ;
			}
		}
		if ( cachedConfig == null ) {
			String strConfig = FileUtil.streamToString(PlatUtil.addConfigRootPathToFileName(PrintUtil.ALLATORIxDEMO("")));
			DesktopConfig oConfig = DesktopConfig.createFromXML(strConfig) ;
			// A missing or unparseable file yields an empty default config, which is cached like a
			// real one, so callers never receive null here.
			if ( oConfig == null ) oConfig = new DesktopConfig() ;
			cachedConfig = oConfig;
		} 
		return cachedConfig;
	}
	public void refreshCache() {
		cachedConfig = null;
	}
	
}
