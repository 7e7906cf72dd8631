/*
 * Loads the system parameters from param.xml under the config root, caches them in this instance,
 * and saves them back as UTF-8 XML. All reads go through getParamConfig, which reloads when the
 * cache is empty, after refreshCache, or in developer mode once its age passes
 * PlatUtil.c_maxCacheTime seconds. getParamAsInt builds on that cached config.
 */
package ge.platform.sys.param;

import ge.platform.PlatUtil;
import ge.platform.sys.param.config.ParamConfig;
import ge.platform.sys.param.config.ParamInfo;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.Util;
import xos.XmlUtil;
import xos.lang.DateTime;

public class ParamUtil {
	private static final String c_configFileName = "param.xml";
	private ParamConfig cachedConfig = null;
	private DateTime cacheTime = DateTime.now();

	public boolean saveParamConfig(ParamConfig oConfig) {
		boolean bResult = false;
		if (oConfig != null) {
			String strFileName = PlatUtil.addConfigRootPathToFileName(c_configFileName);
			bResult = FileUtil.stringToStream(XmlUtil.toXMLString(oConfig.toXMLDoc(false)), strFileName, "UTF-8");
		}
		return bResult;
	}

	public ParamConfig getParamConfig() {
		// 开发模式下缓存超过60秒则重新加载
		if (Util.isDeveloperMode()) {
			DateTime now = DateTime.now();
			long lMs = now.getTime() - cacheTime.getTime();
			// cacheTime moves only on expiry, so refreshCache does not reset the developer-mode
			// age.
			if (DateTime.toSeconds(lMs) > PlatUtil.c_maxCacheTime) {
				cachedConfig = null;
				cacheTime = DateTime.now();
			}
		}
		if (cachedConfig == null) {
			String strConfig = FileUtil.streamToString(PlatUtil.addConfigRootPathToFileName(c_configFileName));
			ParamConfig oConfig = ParamConfig.createFromXML(strConfig);
			// A missing or unparsable file gives an empty config, so getParamConfig never returns
			// null.
			if (oConfig == null) oConfig = new ParamConfig();
			cachedConfig = oConfig;
		}
		return cachedConfig;
	}

	/**
	 * 取整数参数值，参数不存在或不是整数时返回缺省值
	 */
	public int getParamAsInt(String strParamId, int iDefault) {
		int iRet = iDefault;
		ParamInfo oParam = getParamConfig().getParam(strParamId);
		if (oParam != null) {
			iRet = ConvertUtil.toInt(oParam.getParamValue(), iDefault);
		}
		return iRet;
	}

	public void refreshCache() {
		cachedConfig = null;
	}
}
