/*
 * Both check and activate always return a result with iResult -1 and an error text; oResult is
 * never set.
 */
package xos;

import org.dom4j.Document;

import xos.lang.XOSIResult;

/**
 * 许可检查: 本机没有许可,也不生成许可,所以检查与激活都被拒绝
 */
public class LicenseService {
	/**
	 * 检查许可; 成功时oResult为许可文档
	 */
	public static XOSIResult check() {
		return refuse("no licence");
	}

	/**
	 * 用许可文档激活
	 */
	public static XOSIResult activate(Document xmlDoc) {
		return refuse("licence activation refused");
	}

	private static XOSIResult refuse(String strError) {
		XOSIResult oResult = new XOSIResult();
		oResult.iResult = -1;
		oResult.strError = strError;
		return oResult;
	}
}
