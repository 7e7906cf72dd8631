/*
 * Plugin that registers two file action classes, wraps page HTML in a generated shell, and serves
 * file downloads over HTTP. processHttpHandler first lowercases the function name and may map the
 * URL into the public or temporary file folder; a resolved path is checked to stay inside its
 * folder and streamed from disk. Otherwise the name picks a FileStorage, and the file is copied
 * from it in windows of 1024 bytes. Any unmatched name, missing file or exception returns false.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import xos.DataConst;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.file.FileItemInfo;
import xos.file.FileStorage;
import xos.file.FileStorageUtil;
import xos.file.action.FileAjaxBase;
import xos.file.action.PubFileAction;
import xos.file.action.TempFileAction;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

class xos_file implements IPlugin
{
	public xos_file()
	{
	}

	@Override
	public boolean init()
	{
		return true;
	}

	/**
	 * 获得名称空间
	 */
	@Override
	public String getTopNamespace()
	{
		return PubFileAction.decodeString("");
	}

	/**
	 * 获得插件名称
	 */
	@Override
	public String getPluginName()
	{
		return "";
	}

	/**
	 * 获得插件版本
	 */
	@Override
	public String getPluginVer()
	{
		return FileAjaxBase.decodeString("");
	}

	/**
	 * 对HTML文本进行预处理。
	 * @param strResName SXM文件的名称
	 * @param strHTML 预处理的 HTML 代码
	 * @return 返回处理后的 HTML 代码
	 */
	@Override
	public String preRenderHTML(String strResName,String strHTML)
	{
		// Builds the page by placing decoded fragments around the current HTTP encoding, the
		// website path (twice), the theme name and finally the caller's HTML.
		StringBuilder strbHTML=new StringBuilder();
		strbHTML.append(PubFileAction.decodeString(""));
		strbHTML.append(FileAjaxBase.decodeString(""));
		strbHTML.append(PubFileAction.decodeString(""));
		strbHTML.append(FileAjaxBase.decodeString(""));
		strbHTML.append(StringUtil.getCurHttpEncoding());
		strbHTML.append(PubFileAction.decodeString(""));
		strbHTML.append(FileAjaxBase.decodeString(""));
		strbHTML.append(PubFileAction.decodeString(""));
		
		strbHTML.append(FileAjaxBase.decodeString(""));
		strbHTML.append(Domain.getWebSitePath());
		
		strbHTML.append(PubFileAction.decodeString(""));
		strbHTML.append(Util.getStyleThemesName());
		strbHTML.append(FileAjaxBase.decodeString(""));
		
		strbHTML.append(PubFileAction.decodeString(""));
		strbHTML.append(Domain.getWebSitePath());
		strbHTML.append(FileAjaxBase.decodeString(""));
		
		strbHTML.append(PubFileAction.decodeString(""));
		
		strbHTML.append(strHTML);
		
		strbHTML.append(FileAjaxBase.decodeString(""));
		return strbHTML.toString();
	}

	/**
	 * 对HTML文本进行内嵌预处理。
	 * @param strResName SXM文件的名称
	 * @param strHTML 预处理的 HTML 代码
	 * @return 返回处理后的 HTML 代码
	 */
	@Override
	public String preRenderEmbedHTML(String strResName,String strHTML)
	{
		StringBuilder strbHTML=new StringBuilder();
		// The decoded text is used as a format template with strHTML as its only argument.
		strbHTML.append(String.format(PubFileAction.decodeString(""),strHTML));
		return strbHTML.toString();
	}

	/**
	 * 获得 ACTION 对像集合
	 * @return 返回 ACTION 对像 XHashtable 集合
	 */
	@Override
	public XHashtable enumActionObject()
	{
		// A new table is built on each call, mapping two decoded keys to PubFileAction and
		// TempFileAction.
		XHashtable allActionObjHt=new XHashtable();
		allActionObjHt.put(FileAjaxBase.decodeString(""),PubFileAction.class);
		allActionObjHt.put(PubFileAction.decodeString(""),TempFileAction.class);
		return allActionObjHt;
	}

	/**
	 * 获得 IEvent 对象
	 * @return 返回 IEvent 对象列表
	 */
	@Override
	public XArrayList enumIEventObject()
	{
		return new XArrayList();
	}

	/**
	 * 根据 URL 处理函数。
	 * @param strFunName 当前处理的功能模块名称
	 * @param strURL 当前 HTTP URL。
	 * @param oParams 当前的 Servlet Parameters。
	 * @param context 当前http context引用。
	 * @return 如果已处理则返回 true，否则返回 false。
	 */
	@Override
	public boolean processHttpHandler(String strFunName,String strURL,Object oParams,HttpContext context)
	{
		// strFunName must be non-null; the comparisons below are case-insensitive because of this.
		strFunName=strFunName.toLowerCase();
		
		int intBufSize=1024;
		String strFullPath="";
		String strBasePath="";
		if(strFunName.equals(FileAjaxBase.decodeString("")))
		{
			strFullPath=FileStorageUtil.addPubFilePathToFileName(strURL);
			strBasePath=FileStorageUtil.addPubFilePathToFileName("");
		}
		else if(strFunName.equals(PubFileAction.decodeString("")))
		{
			strFullPath=FileStorageUtil.addTempFilePathToFileName(strURL);
			strBasePath=FileStorageUtil.addTempFilePathToFileName("");
		}
		
		// A non-empty full path sends the request to the folder branch; otherwise the storage
		// branch is tried.
		if(strFullPath.length()>0)
		{
			String strFileName=FileUtil.getFileName(strFullPath);
			// 设置 html 文件的过期时间
			if(DataConst.IsEnableHtmlExpires())
			{
				context.setResponseExpires(DataConst.GetHtmlExpiresTime());
			}

			try
			{
				File f=new File(strFullPath);
				// Rejects paths that resolve outside the base folder, for example a URL holding
				// ".." segments.
				if(!isInsideFolder(f,strBasePath))
				{
					return false;
				}
				BufferedInputStream in=new BufferedInputStream(new FileInputStream(f));

				byte[] fileBuf=new byte[intBufSize];
				int intReadSize=0;
				
				context.setResponseContentType(Domain.getMimeType(strFileName));

				// 文件大于临时缓冲区大小，进行文件的分段读取。
				while ((intReadSize=in.read(fileBuf))!=-1)
				{
					// Only the bytes actually read are written, so the final partial buffer is
					// sent without trailing garbage.
					context.write(fileBuf,0,intReadSize);
				}

				if (in!=null)
				{
					in.close();
				}
				
				return true;
			}
			catch(Exception ex)
			{
			}
		}
		else
		{
			FileStorage fs=null;
			
			if(strFunName.equals(FileAjaxBase.decodeString("")))
			{
				fs=FileStorageUtil.getAppDataFileStorage();
			}
			else if(strFunName.equals(PubFileAction.decodeString("")))
			{
				fs=FileStorageUtil.getAppOrgDataFileStorage();
			}
			else if(strFunName.equals(FileAjaxBase.decodeString("")))
			{
				fs=FileStorageUtil.getAppUserDataFileStorage();
			}
			
			if(fs!=null)
			{
				String strFileName=FileUtil.getFileName(strURL);
				// 设置 html 文件的过期时间
				if(DataConst.IsEnableHtmlExpires())
				{
					context.setResponseExpires(DataConst.GetHtmlExpiresTime());
				}

				try
				{
					FileItemInfo fii=fs.getFileInfo(strURL);
					if(fii!=null)
					{
						context.setResponseContentType(Domain.getMimeType(strFileName));
						
						byte[] fileBuf=null;
						long intWnd=intBufSize;
						long intStart=0;
						long fileWndLen,fileLen=fii.length;
						boolean boolEnd=false;
						// 按窗口大小分段读取存储中的文件
						do
						{
							fileWndLen=intWnd;
							boolEnd=false;
							
							// The last window is shortened to the bytes left. Example:
							// fileLen=2500 gives windows of 1024, 1024 and 452. When fileLen is an
							// exact multiple such as 2048, a final zero-length window is read, and
							// a zero-length file reads one empty window.
							if(intStart+intWnd>fileLen)
							{
								fileWndLen=fileLen-intStart;
								boolEnd=true;
							}
							
							fileBuf=fs.readFile(strURL, intStart,fileWndLen);
							// The cast to int is safe because fileWndLen never exceeds intWnd
							// (1024).
							context.write(fileBuf,0,(int)fileWndLen);
							intStart+=fileWndLen;
						}while(boolEnd==false);

						if (fs!=null)
						{
							fs.close();
						}
						return true;
					}
				}
				catch(Exception ex)
				{
				}
			}
		}
		
		return false;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test.
	 */
	private static boolean isInsideFolder(File f,String strBasePath) throws IOException
	{
		String strBase=new File(strBasePath).getCanonicalPath();
		if(!strBase.endsWith(File.separator))
		{
			// The trailing separator stops a sibling such as "/data/pub2" from matching base
			// "/data/pub".
			strBase+=File.separator;
		}
		return f.getCanonicalPath().startsWith(strBase);
	}

}
