/*
 * Routes one HTTP request to a handler chosen by its route type and by a path whose part before
 * the first separator is taken as a plugin name. The handlers serve export-class scripts or method
 * calls, plugin resource files, a domain HTTP handler, or app store and app dev files. run()
 * splits the path, dispatches on routeType, logs any exception together with the URL, and then
 * deletes a per-request data folder named after requestId. readRequestParams turns the request
 * body, multipart parts or container parameters into either a name-keyed XHashtable or a
 * StringCollection. Uploaded files are written into that per-request folder. The source and target
 * encodings are static, so they are read from site config lazily and shared by every router.
 */
package xos.http;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.dom4j.Document;

import xos.ConvertUtil;
import xos.DataConst;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.XmlUtil;
import xos.domain.Domain;
import xos.domain.XOSCloseWindowException;
import xos.domain.XOSRedirectException;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.net.NetUtil;

class RequestRouter
{
	/**
	 * With None, run() returns at once and does nothing, not even the folder cleanup.
	 */
	private RouteType routeType                    = RouteType.None;
	private String    requestPath                  = "";
	private HttpContext context                    = null;
	/**
	 * Set once in the constructor; getDataFilePath and deleteRequestFolder both build paths from
	 * it, so uploads and their cleanup use the same folder.
	 */
	private String    requestId                    = "";
	/**
	 * Static caches filled by getSourceEncoding/getTargetEncoding; once set, even to an empty
	 * string, they are not read from config again.
	 */
	private static String sourceEncoding           = null;
	private static String targetEncoding           = null;
	
	/**
	 * emptyValueC is the response content type set before an export method runs; emptyValueE is
	 * the value given to a pair that has no value part.
	 */
	static final String emptyValueC = "";
	static final String emptyValueE = "";
	static final String emptyValueJ = "";
	static final String emptyValueL = "";
	static final String emptyValueI = "";
	static final String emptyValueM = "";

	//region 私有主要方法

	private Object readRequestParams()
	{
		// Returns an XHashtable when the first collected entry holds the name/value separator
		// after at least one character; otherwise returns the StringCollection itself, with each
		// entry passed through NetUtil.unenc in place.
		StringCollection arrParams = null;
		String requestEncoding = this.context.getRequestEncoding();
		
		String method = this.context.getRequestMethod();
		// Upper-casing makes the method comparisons below case-insensitive.
		method = method.toUpperCase();
		
		boolean bNeedParseParams = false;
		
		if (method.equals(ClientActionBase.decodeString("")))
		{
			String contentType = this.context.getRequestContentType();
			
			// A null content type takes this branch and reaches the raw-stream read below.
			if (contentType==null || contentType.toLowerCase().indexOf(ClientActionBase.decodeString(""))==-1)
			{
				if (contentType == null || contentType.toLowerCase().indexOf(ClientActionBase.decodeString("")) == -1)
				{
					//读取流解析参数
					try
					{
						InputStream is = this.context.getRequestStream();
						// The whole body is read with the request encoding, then split on one
						// separator if it appears and on another otherwise.
						String requestKeyValue = this.readStream(is, requestEncoding);
						
						if (requestKeyValue.indexOf(ClientActionBase.decodeString("")) >= 0)
						{
							arrParams = ConvertUtil.toStringColl(requestKeyValue, ClientActionBase.decodeString(""));
						}
						else
						{
							arrParams = ConvertUtil.toStringColl(requestKeyValue, ClientActionBase.decodeString(""));
						}
						
						is.close();
					}
					catch (Exception e)
					{
					
					}
				}
				else
				{
					// Defers to the container's parsed parameters, collected in the
					// bNeedParseParams block below.
					bNeedParseParams = true;
				}
			}
			else
			{
				//解析表单参数(文件等)
				if (this.context.getClass() == ServletRequestContext.class)
				{
					ServletRequestContext cx = (ServletRequestContext)this.context;
					HttpServletRequest request = cx.getRequest();
					
					try
					{
						arrParams = new StringCollection();
						Collection<Part> parts = request.getParts();
						
						if (parts != null)
						{
							// Collects part values by name, case-insensitively, so repeated field
							// names merge into one entry.
							XListHash hash = new XListHash();
							Iterator it = parts.iterator();
							
							while (it.hasNext())
							{
								Part part = (Part)it.next();
								String fileName = null;
								
								//获取非文件Part的文本值
								String pname = part.getName();
								String value = "";
								
								String disposition = part.getHeader(ClientActionBase.decodeString(""));
								// The file name starts 10 characters past where the marker is
								// found and ends at the next tail marker; if no tail follows that
								// start, fileName stays null and the part is read as text.
								int nPos = disposition.indexOf(ClientActionBase.decodeString(""));
								
								if (nPos >= 0)
								{
									String tail = ClientActionBase.decodeString("");
									nPos += 10;
									int tailPos = disposition.indexOf(tail, nPos);
									if (tailPos > nPos)
									{
										fileName = StringUtil.substr(disposition, nPos, tailPos - nPos);
									}
								}
								
								if (fileName != null)
								{
									//文件项
									if (fileName.length() > 0)
									{
										// Only the base name is kept, and it is placed in this
										// request's data folder; the parent folder must exist
										// before part.write.
										String onlyName = FileUtil.getFileName(fileName);
										String filePath = getDataFilePath(onlyName);
										
										FileUtil.createParentFolder(filePath);
										
										part.write(filePath);
										
										// For file parts the parameter value is the saved path,
										// not the content.
										value = filePath;
									}
								}
								else
								{
									InputStream InStream = part.getInputStream(); //获得输入流
									value = readStream(InStream, requestEncoding);
								}
								
								//合并同名参数的值
								String oldValue = (String)hash.getValueNoCase(pname, null);
								// Values for the same name are concatenated in part order; an
								// empty value leaves the earlier one unchanged.
								if (oldValue == null)
								{
									oldValue = "";
								}
								
								if (value.length() > 0 && oldValue.length() > 0)
								{
									oldValue += "";
								}

								oldValue += value;
								
								hash.setValueNoCase(pname, oldValue);
							}
							
							// Flattens the merged hash into key-separator-value strings, so the
							// loop at the end parses them like body pairs.
							Iterator<Map.Entry<Object, Object>> entries = hash.entrySet().iterator();
							
							while (entries.hasNext())
							{
								Map.Entry<Object, Object> entry = entries.next();
								
								String key = entry.getKey().toString();
								String value = entry.getValue().toString();
								
								arrParams.add(key + ClientActionBase.decodeString("") + value);
							}
						}
						
					
					}
					catch (Exception e)
					{
						// On failure, arrParams keeps whatever entries were added before the
						// exception.
						e.printStackTrace();
					}
				}
			}
		}
		else if (method.equals(ClientActionBase.decodeString("")))
		{
			// The second method type always uses the container's parameters.
			bNeedParseParams = true;
		}

		if (bNeedParseParams)
		{
			//获得字符集转换设置
			arrParams = new StringCollection();
			StringCollection reqKeys = this.context.getRequestParamNames();
			String reqValue;
			String reqKey;
			String sourceEnc = this.getSourceEncoding();
			String targetEnc = this.getTargetEncoding();
			
			// Conversion runs only when the configured target encoding differs from the source
			// encoding.
			boolean isChangeEnc = targetEnc.equals(sourceEnc) == false;
			
			for (int i=0; i<reqKeys.size(); i++)
			{
				reqKey = reqKeys.get(i);
				//获得参数值，并转换编码
				reqValue = this.context.getRequestParam(reqKey);
				
				if (isChangeEnc)
				{
					 reqValue = StringUtil.convertEncoding(reqValue, sourceEnc, targetEnc);
				}
				
				// If the lookup by the key as given returns null, it is retried with a character
				// replacement applied to the key.
				if (reqValue == null)
				{
					reqValue = this.context.getRequestParam(reqKey.replace(ClientActionBase.decodeString(""), ClientActionBase.decodeString("")));
				}
				
				if (reqValue == null)
				{
					// Every parameter name yields an entry, even when no value is found.
					reqValue = "";
				}
				arrParams.add(String.format(ClientActionBase.decodeString(""), reqKey, reqValue));
			}
		}

		XHashtable arrRec = null;

		//根据第一个参数判断是否为名值对形式
		for (int i=0; i<arrParams.size(); i++)
		{
			String par = arrParams.get(i);
			//名值StringCollection -> XHashtable
			
			if (i == 0)
			{
				//查看名值是否存在
				int kp = par.indexOf(ClientActionBase.decodeString(""));
				if (kp > 0)
				{
					arrRec = new XHashtable();
				}
			}
			
			if (arrRec != null)
			{
				
				// Only the first two pieces of each split entry are used: the key as is and the
				// value after NetUtil.unenc.
				StringCollection pair = ConvertUtil.toStringColl(par, ClientActionBase.decodeString(""));
				
				String pKey = pair.get(0);
				String pVal = emptyValueE;
				if (pair.size() > 1)
					pVal = NetUtil.unenc(pair.get(1));
				
				arrRec.put(pKey, pVal);
			}
			else
			{
				//尝试解码参数
				arrParams.set(i, NetUtil.unenc(par));
			}
		}

		return arrRec != null ? arrRec : arrParams;
	}

	public void run()
	{
		if (this.routeType == RouteType.None)
		{
			return;
		}
		
		String str = this.requestPath;
		String pn;
		
		// The separator must follow at least one character; otherwise the request is ignored and
		// no folder is deleted.
		int nPos = str.indexOf(ClientActionBase.decodeString(""));
		if (nPos > 0)
		{
			pn = StringUtil.substr(str, 0, nPos);
			String relPath = this.context.getUrlPath();

			String fName = FileUtil.getFileName(relPath);
			// fName is the file name of the URL path and fTitle its title; str becomes the
			// remainder after the plugin name, with separators trimmed.
			String fTitle = FileUtil.getFileTitle(relPath);
			
			str = StringUtil.substr(str, nPos + 1);
			str = FileUtil.trimPathSeparator(str);
			
			try
			{
				switch (this.routeType)
				{
					case XOS_IX:
						// XOS_IX and XOS_I differ only in bXML: XML results for the first, JSON
						// for the second.
						this.writeExportResponse(pn, fTitle, true);
						break;
					
					case XOS_I:
						this.writeExportResponse(pn, fTitle, false);
						break;
						
					case XOS_R:
						//纯文件
						str = ClientActionBase.decodeString("") + str + ClientActionBase.decodeString("") + fName;
						this.writeResourceFile(pn, str);
						break;

					case XOS:
						//导出类请求
						Object reqParams = this.readRequestParams();
						
						// The class path is the remainder up to its first separator, and proc is
						// the rest plus fName; with no separator, proc is just fName.
						String clsPath = str;
						String proc = fName;

						nPos = clsPath.indexOf(ClientActionBase.decodeString(""));
						if (nPos > 0)
						{
							clsPath = StringUtil.substr(clsPath, 0, nPos);
							proc = StringUtil.substr(str, nPos + 1);
							proc = FileUtil.trimPathSeparator(proc);
							proc += ClientActionBase.decodeString("") + fName;
						}
						else
						{
							clsPath = str;
						}

						Domain.processHttpHandler(pn, clsPath, proc, reqParams, this.context);
						break;

					case AppStore:
						// The app store and app dev routes both append the URL file name to the
						// remainder before loading.
						str += ClientActionBase.decodeString("") + fName;
						Domain.loadAppStoreFile(pn, str, this.context);
						break;
					
					case AppDev:
						str += ClientActionBase.decodeString("") + fName;
						Domain.loadAppDevFile(pn, str, this.context);
						break;
				}
			}
			catch (Exception e)
			{
				// Exceptions are logged, not rethrown, so the folder cleanup below still runs.
				Util.appendExceptionLog(String.format(ClientActionBase.decodeString(""), this.context.getUrlPath(), ConvertUtil.toString(e)));
			}
			
			//删除目录
			this.deleteRequestFolder();
		}
	}

	//endregion
	
	/**
	 * 根据文件名获取保存文件的完整路径
	 * @param sFileName 文件名，可以带路径
	 * @return 返回完整的文件路径
	 */
	private String getDataFilePath(String sFileName)
	{
		// A blank name gives an empty string; otherwise the trimmed name goes under a folder built
		// from requestId and is then made absolute by Util.addDataFilePathToFileName.
		String filePath = "";
		String fName = sFileName.trim();
		
		if (fName.length() > 0)
		{
			filePath = ClientActionBase.decodeString("") + this.requestId + ClientActionBase.decodeString("");
			filePath += FileUtil.trimPathSeparator(fName);
			filePath = Util.addDataFilePathToFileName(filePath);
		}
		
		return filePath;
	}
	
	private void deleteRequestFolder()
	{
		// Uses the same leading expression and requestId as getDataFilePath, so the folder holding
		// this request's uploads is removed.
		String path = ClientActionBase.decodeString("") + this.requestId;
		path = Util.addDataFilePathToFileName(path);
		FileUtil.deleteFolder(path, true, true);
	}

	private void writePluginHtml(String strPluginName, String fileName, boolean isShtml, boolean isDebug)
	{
		String html = null;
		String key = this.context.getUrlPathAndQuery().toLowerCase();
		// Caching is skipped for shtml and in debug mode; the lowercased path and query form the
		// key, so URLs differing only in case share one entry.
		boolean useCache = !isShtml && !isDebug;
		
		if (useCache)
		{
			html = Domain.getWebPageCache(key);
		}

		if (html == null)
		{
			html = Domain.loadResourceHTML(strPluginName, fileName, false);
			
			// A null page is not cached and is loaded again on the next request.
			if (html != null && useCache)
			{
				Domain.setWebPageCache(key, html);
			}
		}
		
		// A null or empty page writes nothing and sets no headers.
		if (html != null && html.length() > 0)
		{
			if (isShtml)
			{
				//shtml资源默认禁止缓存
				this.context.setResponseExpires(0L);
			}
			else if (DataConst.IsEnableHtmlExpires())
			{				
				//设置html资源缓存
				this.context.setResponseExpires(DataConst.GetHtmlExpiresTime());
			}
			
			this.context.setResponseContentType(Domain.getMimeType(fileName));
			this.context.write(html);
		}
	}
	
	//获取源字符集
	private String getSourceEncoding()
	{
		// Loaded lazily; an empty or missing config value becomes an empty string, and comparing
		// it with the target decides conversion in readRequestParams.
		if (sourceEncoding == null)
		{
			sourceEncoding = Util.getSiteConfigString("", "");
			
			if (sourceEncoding == null || sourceEncoding.isEmpty())
			{
				sourceEncoding = "";
			}
		}
		
		return sourceEncoding;
	}
	
	//获取目标字符集
	private String getTargetEncoding()
	{
		if (targetEncoding == null)
		{
			targetEncoding = Util.getSiteConfigString("", "");
			
			if (targetEncoding == null || targetEncoding.isEmpty())
			{
				targetEncoding = "";
			}
		}
		
		return targetEncoding;
	}

	//region 杂项函数

	private String readStream(InputStream is, String charsetName)
	{
		// Reads until end of stream in 1024-character chunks; on an exception, the text read so
		// far is returned. The stream is not closed here.
		StringBuilder sb = new StringBuilder();
		
		try
		{
			InputStreamReader isr = new InputStreamReader(is, charsetName);
			char[] buf = new char[1024];
			int nLen;
			
			while ((nLen = isr.read(buf)) != -1)
			{
				sb.append(buf, 0, nLen);
			}
		}
		catch (Exception e)
		{
		
		}
		
		return sb.toString();
	}

	private void writeExportResponse(String strPluginName, String strClassName, boolean bXML)
	{
		// Without this parameter the client script for the class is returned; with it, the named
		// method is invoked.
		String methedName = this.context.getRequestParam(ClientActionBase.decodeString(""));
		if (methedName == null)
		{
			//没有指定方法,返回客户端JS脚本
			this.context.setResponseHeader(ClientActionBase.decodeString(""), ClientActionBase.decodeString(""));
			this.context.setResponseContentType(ClientActionBase.decodeString(""));
			
			if (DataConst.IsEnableHtmlExpires())
			{
				//设置html资源缓存
				this.context.setResponseExpires(DataConst.GetHtmlExpiresTime());
			}
			
			// Debug mode depends only on the parameter being present, not on its value.
			boolean isDebug = this.context.getRequestParam(ClientActionBase.decodeString("")) != null;
			String includeClientAssembly = this.context.getRequestParam(ClientActionBase.decodeString(""));
			
			//客户端js脚本请求
			String clientScript = Domain.renderExportClassClientScript(
					strPluginName, 
					strClassName, 
					includeClientAssembly,
					isDebug
				);
			
			// A null script produces an empty response body.
			if (clientScript != null)
			{
				this.context.write(clientScript);
			}
		}
		else
		{
			//不缓存
			this.context.setResponseExpires(0L);
			this.context.setResponseHeader(ClientActionBase.decodeString(""), ClientActionBase.decodeString(""));
			this.context.setResponseHeader(ClientActionBase.decodeString(""), ClientActionBase.decodeString(""));
			//不指定内容类型
			this.context.setResponseContentType(emptyValueC);
			
			try
			{
				Object reqObj = this.readRequestParams();
				Object result;
				
				// An exact class check picks the XHashtable overloads; any other result of
				// readRequestParams is cast to StringCollection.
				if (reqObj.getClass() == XHashtable.class)
				{
					XHashtable reqHash = (XHashtable)reqObj;
					
					if (bXML)
					{
						result = Domain.runExportMethodToXML(strPluginName, strClassName, methedName, reqHash);
					}
					else
					{
						result = Domain.runExportMethodToJSON(strPluginName, strClassName, methedName, reqHash);
					}	
				}
				else if (bXML)
				{
					result = Domain.runExportMethodToXML(strPluginName, strClassName, methedName, (StringCollection)reqObj);
				}
				else
				{
					result = Domain.runExportMethodToJSON(strPluginName, strClassName, methedName, (StringCollection)reqObj);
				}
				
				if (result != null)
				{
					// A dom4j Document is serialized and given its own content type; any other
					// result is written with toString under the empty content type set above.
					if (result instanceof Document)
					{
						String xmlStr = XmlUtil.toXMLString((Document)result);
						this.context.setResponseContentType(ClientActionBase.decodeString(""));
						this.context.write(xmlStr);
					}
					else
					{
						this.context.write(result.toString()); //直接返回字符串结果
					}
				}
			}
			catch (XOSRedirectException e)
			{
				String eMsg = ConvertUtil.toString(e);
				
				// Only JSON mode writes a script to the client; XML mode writes nothing, but each
				// case is still logged.
				if (!bXML)
				{
					//模拟重定向
					String scriptTmp = ClientActionBase.decodeString("");
					String s = String.format(scriptTmp, 
							StringUtil.toJSString(StringUtil.transform(e.Title)), 
							StringUtil.toJSString(StringUtil.transform(eMsg)), 
							StringUtil.toJSString(StringUtil.transform(e.URL))
						);
					this.context.write(s);
				}
				
				String r = String.format(ClientActionBase.decodeString(""), strClassName, methedName, eMsg);
				Util.appendExceptionLog(r);
			}
			catch (XOSCloseWindowException e)
			{
				String eMsg = ConvertUtil.toString(e);
				
				if (!bXML)
				{
					//模拟跳转关闭
					String scriptTmp = ClientActionBase.decodeString("");
					String s = String.format(scriptTmp, 
							StringUtil.toJSString(StringUtil.transform(e.Title)),
							StringUtil.toJSString(StringUtil.transform(eMsg))
						);
					this.context.write(s);
				}
				
				String r = String.format(ClientActionBase.decodeString(""), strClassName, methedName, eMsg);
				// Close-window exceptions go to the debug log, while redirect and other exceptions
				// go to the exception log.
				Util.appendDebugLog(r);
			}
			catch (Exception e)
			{
				String eMsg = ConvertUtil.toString(e);
				
				if (!bXML)
				{
					String scriptTmp = ClientActionBase.decodeString("");
					String s = String.format(scriptTmp, StringUtil.toJSString(StringUtil.transform(eMsg)));
					this.context.write(s);
				}

				String r = String.format(ClientActionBase.decodeString(""), strClassName, methedName, eMsg);
				Util.appendExceptionLog(r);
			}
		}
	}

	//region private 私有杂项函数

	private void writeResourceFile(String strPluginName, String strFileName) throws Exception
	{
		try
		{
			// Developer mode is passed on as isDebug, which turns off the HTML page cache.
			boolean isDebug = Util.isDeveloperMode();
			
			String pageExt = FileUtil.getFileExt(strFileName).toLowerCase();
			// Two extensions count as HTML and a third as shtml; the comparison is on the
			// lowercased extension.
			boolean isHtml = pageExt.equals(ClientActionBase.decodeString("")) || pageExt.equals(ClientActionBase.decodeString(""));
			boolean isShtml = pageExt.equals(ClientActionBase.decodeString(""));
			
			if (isHtml || isShtml)
			{
				this.writePluginHtml(strPluginName, strFileName, isShtml, isDebug);
			}
			else
			{
				//非html页面
				byte[] bArr = null;
				
				// The HTML expires setting also turns on byte caching for non-HTML resources and
				// their expires header.
				boolean bCacheEnabled = DataConst.IsEnableHtmlExpires();
				String key = this.context.getUrlPathAndQuery().toLowerCase();
				
				if (bCacheEnabled)
				{
					bArr = Domain.getWebPageCacheByStream(key);
				}
				
				if (bArr == null)
				{
					bArr = Domain.loadResourceByteArr(strPluginName, strFileName);
					
					if (bCacheEnabled)
					{
						Domain.setWebPageCacheByStream(key, bArr);
					}
				}
				
				// A null byte array writes nothing and sets no content type.
				if (bArr != null)
				{
					if (bCacheEnabled)
					{
						//设置资源缓存
						this.context.setResponseExpires(DataConst.GetHtmlExpiresTime());
					}

					this.context.setResponseContentType(Domain.getMimeType(strFileName));
					this.context.write(bArr);
				}
			}
		}
		catch (Exception e)
		{
			// The exception is rethrown unchanged to run(), which logs it.
			throw e;
		}
	}

	RequestRouter(RouteType type, String path, HttpContext ctx)
	{
		this.routeType = type;
		this.requestPath = path;
		this.context = ctx;
		// A fresh ID per router keeps uploads from concurrent requests in separate folders.
		this.requestId = Util.newGuid16StrID();
	}
}
