package unnamed;

import xos.StringUtil;
import xos.Util;
import xos.db.action.DBAjaxBase;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

class xos_db implements IPlugin
{
	public xos_db()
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
		return DBAjaxBase.decodeString("");
	}

	/**
	 * 获得插件名称
	 */
	@Override
	public String getPluginName()
	{
		return DBAjaxBase.decodeString("");
	}

	/**
	 * 获得插件版本
	 */
	@Override
	public String getPluginVer()
	{
		return DBAjaxBase.decodeString("");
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
		StringBuilder strbHTML=new StringBuilder();
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(StringUtil.getCurHttpEncoding());
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(DBAjaxBase.decodeString(""));
		
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(Domain.getWebSitePath());
		
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(Util.getStyleThemesName());
		strbHTML.append(DBAjaxBase.decodeString(""));
		
		strbHTML.append(DBAjaxBase.decodeString(""));
		strbHTML.append(Domain.getWebSitePath());
		strbHTML.append(DBAjaxBase.decodeString(""));
		
		strbHTML.append(DBAjaxBase.decodeString(""));
		
		strbHTML.append(strHTML);
		
		strbHTML.append(DBAjaxBase.decodeString(""));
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
		strbHTML.append(String.format(DBAjaxBase.decodeString(""),strHTML));
		return strbHTML.toString();
	}

	/**
	 * 获得 ACTION 对像集合
	 * @return 返回 ACTION 对像 XHashtable 集合
	 */
	@Override
	public XHashtable enumActionObject()
	{
		return new XHashtable();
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
		return false;
	}

}
