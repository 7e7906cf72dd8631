/*
 * Loads the menu layout configuration from layout.xml under the config root, caches it in this
 * instance, and writes it back as UTF-8 XML on save. getLayoutConfig rebuilds the cache whenever
 * it is empty. refreshCache empties it, and in developer mode so does an age check against
 * PlatUtil.c_maxCacheTime seconds.
 */
package ge.platform.sys.layout;

import ge.platform.PlatUtil;
import ge.platform.sys.layout.config.LayoutConfig;

import xos.FileUtil;
import xos.Util;
import xos.XmlUtil;
import xos.lang.DateTime;

public class LayoutUtil {
	private static final String c_configFileName = "layout.xml";
	private LayoutConfig cachedConfig = null;
	private DateTime cacheTime = DateTime.now();

	public boolean saveLayoutConfig(LayoutConfig oConfig) {
		boolean bResult = false;
		if (oConfig != null) {
			String strFileName = PlatUtil.addConfigRootPathToFileName(c_configFileName);
			// Returns false for a null config, otherwise whatever the file write reports.
			bResult = FileUtil.stringToStream(XmlUtil.toXMLString(oConfig.toXMLDoc(false)), strFileName, "UTF-8");
		}
		return bResult;
	}

	public LayoutConfig getLayoutConfig() {
		// 开发模式下缓存超过60秒则重新加载
		if (Util.isDeveloperMode()) {
			DateTime now = DateTime.now();
			long lMs = now.getTime() - cacheTime.getTime();
			if (DateTime.toSeconds(lMs) > PlatUtil.c_maxCacheTime) {
				cachedConfig = null;
				cacheTime = DateTime.now();
			}
		}
		if (cachedConfig == null) {
			String strConfig = FileUtil.streamToString(PlatUtil.addConfigRootPathToFileName(c_configFileName));
			LayoutConfig oConfig = LayoutConfig.createFromXML(strConfig);
			// A missing or unparsable file yields an empty config, so getLayoutConfig never
			// returns null.
			if (oConfig == null) oConfig = new LayoutConfig();
			cachedConfig = oConfig;
		}
		return cachedConfig;
	}

	public void refreshCache() {
		cachedConfig = null;
	}
}
