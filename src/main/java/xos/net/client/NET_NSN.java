/*
 * Parses a connection URL into protocol, host, port, path, app key, app secret and extra
 * parameters, and formats those fields back into text. The one-string init pulls the key and
 * secret out of the URL's parameter section. The four-argument init takes them, and the
 * parameters, as separate arguments. Each init clears the fields first and logs the source string
 * when parsing fails.
 */
package xos.net.client;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.ShellUtil;
import xos.StringUtil;
import xos.Util;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSErrorCode;

public class NET_NSN {
	public String Protocol;
	public String IPAddress;
	public int Port;
	public String Path;
	public String AppKey;
	public String AppSecret;
	public XHashBase Params;
	/**
	 * Lowercases the scheme found before the separator and skips three characters past its
	 * position. It then splits off the parameter section, then the path, then the host and port. A
	 * separator at index 0 or missing fails. A missing port defaults to 80 or 443 for two specific
	 * schemes and fails for any other. Fields assigned before a failure, such as IPAddress, keep
	 * their values.
	 */
	public boolean init(String strConnection) {
		clear();
		boolean bRet = true;
		String strSource = strConnection;
		String strUrlType = "";

		if(bRet) {
			int iPos = strConnection.indexOf(ShellUtil.ALLATORIxDEMO(""));
			if(iPos>0) {
				strUrlType = StringUtil.substr(strConnection, 0, iPos).toLowerCase();
				strConnection = StringUtil.substr(strConnection, iPos+3);
			}
			else {
				bRet = false;
			}
		}

		if(bRet) {
			if(StringUtil.isNotEmpty(strUrlType)) {
				strUrlType = strUrlType.toLowerCase();
			}
			else {
				bRet = false;
			}
		}

		if(bRet) {
			String strIPAndPortAndPath = "";
			String strPathAndParam = "";
			int iPos = strConnection.indexOf(XOSErrorCode.ALLATORIxDEMO(""));
			if(iPos>0) {
				strIPAndPortAndPath = StringUtil.substr(strConnection, 0, iPos);
				strPathAndParam = StringUtil.substr(strConnection, iPos+1);
			}
			else {
				strIPAndPortAndPath = strConnection;
			}
			if(StringUtil.isNotEmpty(strIPAndPortAndPath)) {
				String strIPAndPort = "";
				String strPath = "";
				iPos = strIPAndPortAndPath.indexOf(ShellUtil.ALLATORIxDEMO(""));
				if(iPos>0) {
					strIPAndPort = StringUtil.substr(strIPAndPortAndPath, 0, iPos);
					strPath = StringUtil.substr(strIPAndPortAndPath, iPos+1);
				}
				else {
					strIPAndPort = strIPAndPortAndPath;
				}
				StringCollection ipAndPortParts = ConvertUtil.toStringColl(strIPAndPort, XOSErrorCode.ALLATORIxDEMO(""));
				if(ipAndPortParts.size()>=1) {
					IPAddress = ipAndPortParts.get(0);
					if(ipAndPortParts.size()>=2) {
						Port = ConvertUtil.toInt(ipAndPortParts.get(1));
					}
					else {
						if(ShellUtil.ALLATORIxDEMO("").equals(strUrlType)) {
							Port = 80;
						}
						else if(XOSErrorCode.ALLATORIxDEMO("").equals(strUrlType)) {
							Port = 443;
						}
						else {
							bRet = false;
						}
					}
					// Port above 0 decides success here; an explicit port that converts to 0 fails
					// even though the host was found.
					if(Port>0) {
						Path = FileUtil.trimPathSeparator(strPath);
						Protocol = strUrlType;
						bRet = true;
					}
					else {
						bRet = false;
					}
				}
				else {
					bRet = false;
				}
			}
			else {
				bRet = false;
			}
			if(bRet) {
	    		Params = ConvertUtil.toListHash(strPathAndParam, ShellUtil.ALLATORIxDEMO(""), false);
				// The key and secret names are matched without regard to case and removed from
				// Params, so Params keeps only the remaining parameters.
				String strKey = Params.findKeyNoCase(XOSErrorCode.ALLATORIxDEMO(""));
				if(strKey != null) {
					AppKey = (String)(Params.getValue(strKey, ""));
					Params.remove(strKey);
				}
				strKey = Params.findKeyNoCase(ShellUtil.ALLATORIxDEMO(""));
				if(strKey != null) {
					AppSecret = (String)(Params.getValue(strKey, ""));
					Params.remove(strKey);
				}
			}
		}
		if(!bRet) {
			Util.appendExceptionLog(new StringBuilder(XOSErrorCode.ALLATORIxDEMO("")).append(strSource).toString());
		}
		return bRet;
	}
	/**
	 * Parses the URL exactly like the one-string form. Key, secret and Params come from the
	 * arguments rather than from the URL, and strParams is parsed with ConvertUtil.toHashtable.
	 */
	public boolean init(String strUrl, String strAppKey, String strAppSecret, String strParams) {
		clear();
		
		boolean bRet = true;
		String strSource = strUrl;
		String strUrlType = "";

		if(bRet) {
			int iPos = strUrl.indexOf(ShellUtil.ALLATORIxDEMO(""));
			if(iPos>0) {
				strUrlType = StringUtil.substr(strUrl, 0, iPos).toLowerCase();
				strUrl = StringUtil.substr(strUrl, iPos+3);
			}
			else {
				bRet = false;
			}
		}

		if(bRet) {
			if(StringUtil.isNotEmpty(strUrlType)) {
				strUrlType = strUrlType.toLowerCase();
			}
			else {
				bRet = false;
			}
		}

		if(bRet) {
			String strIPAndPortAndPath = "";
			int iPos = strUrl.indexOf(XOSErrorCode.ALLATORIxDEMO(""));
			if(iPos>0) {
				strIPAndPortAndPath = StringUtil.substr(strUrl, 0, iPos);
				StringUtil.substr(strUrl, iPos+1);
			}
			else {
				strIPAndPortAndPath = strUrl;
			}
			if(StringUtil.isNotEmpty(strIPAndPortAndPath)) {
				String strIPAndPort = "";
				String strPath = "";
				iPos = strIPAndPortAndPath.indexOf(ShellUtil.ALLATORIxDEMO(""));
				if(iPos>0) {
					strIPAndPort = StringUtil.substr(strIPAndPortAndPath, 0, iPos);
					strPath = StringUtil.substr(strIPAndPortAndPath, iPos+1);
				}
				else {
					strIPAndPort = strIPAndPortAndPath;
				}
				StringCollection ipAndPortParts = ConvertUtil.toStringColl(strIPAndPort, XOSErrorCode.ALLATORIxDEMO(""));
				if(ipAndPortParts.size()>=1) {
					IPAddress = ipAndPortParts.get(0);
					if(ipAndPortParts.size()>=2) {
						Port = ConvertUtil.toInt(ipAndPortParts.get(1));
					}
					else {
						if(ShellUtil.ALLATORIxDEMO("").equals(strUrlType)) {
							Port = 80;
						}
						else if(XOSErrorCode.ALLATORIxDEMO("").equals(strUrlType)) {
							Port = 443;
						}
						else {
							bRet = false;
						}
					}
					if(Port>0) {
						Path = FileUtil.trimPathSeparator(strPath);
						Protocol = strUrlType;
						bRet = true;
					}
					else {
						bRet = false;
					}
				}
				else {
					bRet = false;
				}
			}
			else {
				bRet = false;
			}
			if(bRet) {
				AppKey = strAppKey;
				AppSecret = strAppSecret;
	    		Params = ConvertUtil.toHashtable(strParams, ShellUtil.ALLATORIxDEMO(""), false);
			}
		}
		if(!bRet) {
			Util.appendExceptionLog(new StringBuilder(XOSErrorCode.ALLATORIxDEMO("")).append(strSource).toString());
		}
		return bRet;
	}
	public boolean init(String strUrl, String strAppKey, String strAppSecret) {
		return init(strUrl, strAppKey, strAppSecret, "");
	}
	/**
	 * Overwrites all seven fields without calling clear(); Params is taken through clone() rather
	 * than by sharing the reference.
	 */
	public void init(NET_NSN nsn) {
		Protocol = nsn.Protocol;
		IPAddress = nsn.IPAddress;
		Port = nsn.Port;
		Path = nsn.Path;
		AppKey = nsn.AppKey;
		AppSecret = nsn.AppSecret;
		Params = nsn.Params.clone();
	}
	/**
	 * 默认构造函数
	 */
	public NET_NSN() {
		clear();
	}
	@Override
	public String toString() {
		// The key and secret sections are wrapped in text only when non-empty, and are otherwise
		// left out of the format.
		String strUrl = getUrl();
		String strAppKey = "";
		if(StringUtil.isNotEmpty(AppKey)) {
			strAppKey = new StringBuilder(ShellUtil.ALLATORIxDEMO("")).append(AppKey).append(XOSErrorCode.ALLATORIxDEMO("")).toString();
		}
		String strAppSecret = "";
		if(StringUtil.isNotEmpty(AppSecret)) {
			strAppSecret = new StringBuilder(ShellUtil.ALLATORIxDEMO("")).append(AppSecret).append(XOSErrorCode.ALLATORIxDEMO("")).toString();
		}
		return String.format(ShellUtil.ALLATORIxDEMO(""), strUrl, strAppKey, strAppSecret, ConvertUtil.toString(Params, XOSErrorCode.ALLATORIxDEMO(""), false));
	}
	public String getUrl() {
		// The path gets a leading separator only when it is non-empty after trimming, so an empty
		// path adds nothing after the port.
		String strPath = FileUtil.trimPathSeparator(Path);
		if(StringUtil.isNotEmpty(strPath)) {
			strPath = new StringBuilder(ShellUtil.ALLATORIxDEMO("")).append(strPath).toString();
		}
		return String.format(XOSErrorCode.ALLATORIxDEMO(""), Protocol, IPAddress, Port, strPath);
	}
	public void clear() {
		Protocol = "";
		IPAddress = "";
		Port = 0;
		Path = "";
		AppKey = "";
		AppSecret = "";
		// Params is never null after construction or clear(), so setParam and getParam can use it
		// directly.
		Params = new XHashtable();
	}
	public boolean isInit() {
		// All three must hold: non-empty protocol, non-empty address and a port above 0.
		return StringUtil.isNotEmpty(Protocol)&&StringUtil.isNotEmpty(IPAddress)&&Port>0;
	}
	public void setParam(String strKey, String strVal) {
		Params.put(strKey, strVal);
	}
	public String getParam(String strKey, String strDefaultValue) {
		// Looks the key up without regard to case, and returns strDefaultValue when it is absent.
		return (String)(Params.getValueNoCase(strKey, strDefaultValue));
	}
}
