/*
 * Serves as the platform's plugin entry point: it gives the host a table of action classes,
 * registers itself as the user callback and starts the platform timer at init, and serves
 * metadata-driven form and print pages over HTTP. Page requests go through processHttpHandler,
 * which resolves an entity from the URL, reuses HTML cached on that entity outside developer mode,
 * and otherwise builds HTML with the form, print and related-form utilities. preRenderHTML and
 * preRenderEmbedHTML wrap page HTML before output. The user callback methods delegate to PlatUtil
 * for the current user and module rights.
 */
package unnamed;

import ge.platform.PlatAction;
import ge.platform.PlatTimerTask;
import ge.platform.PlatUtil;
import ge.platform._old.user.UserInfoAjax;
import ge.platform._old.user.ajaxmodel.DeptInfo_Ajax;
import ge.platform._old.user.ajaxmodel.DutyInfo_Ajax;
import ge.platform._old.user.ajaxmodel.Import_Ajax;
import ge.platform._old.user.ajaxmodel.Right_Ajax;
import ge.platform._old.user.ajaxmodel.RoleInfo_Ajax;
import ge.platform._old.user.ajaxmodel.ShowTree_Ajax;
import ge.platform._old.user.ajaxmodel.UserInfo_Ajax;
import ge.platform.instevent.IPlatformEventInstance;
import ge.platform.metadata.EntityAction;
import ge.platform.metadata.MDUtil;
import ge.platform.metadata.MetadataAction;
import ge.platform.metadata.form.InfoFormUtil;
import ge.platform.metadata.form.ListFormUtil;
import ge.platform.metadata.form.PrintUtil;
import ge.platform.metadata.form.relform.InfoFormRelUtil;
import ge.platform.metadata.form.relform.ListFormRelUtil;
import ge.platform.metadata.manage.action.MDManageAction;
import ge.platform.metadata.modules.advquery.action.AdvQueryAction;
import ge.platform.metadata.modules.dataio.action.ExportDataAction;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;
import ge.platform.metadata.modules.entuitl.action.HtmlPrintAction;
import ge.platform.metadata.modules.mapgis.action.MapGisAction;
import ge.platform.service.MDService;
import ge.platform.service.TestService;
import ge.platform.sys.desktop.action.DesktopAction;
import ge.platform.sys.desktop.manage.action.DesktopDevAction;
import ge.platform.sys.dict.action.DictAction;
import ge.platform.sys.layout.action.LayoutAction;
import ge.platform.sys.layout.manage.action.LayoutDevAction;
import ge.platform.sys.log.action.LogAction;
import ge.platform.sys.param.action.ParamAction;
import ge.platform.sys.param.manage.action.ParamDevAction;
import ge.platform.sys.user.action.DeptMAction;
import ge.platform.sys.user.action.RightSetAction;
import ge.platform.sys.user.action.UserAction;
import ge.platform.sys.user.action.UserMAction;
import ge.platform.sys.user.manage.action.ModuleDevAction;
import ge.platform.test.action.TestAction;
import ge.platform.tools.action.DevToolsAction;
import ge.platform.tools.action.LogToolsAction;
import ge.platform.tools.action.SqlDBToolsAction;
import ge.platform.tools.action.StringToolsAction;

import xos.ConvertUtil;
import xos.DataConst;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;
import xos.metadata.schema.EntInfo;

/**
 * 插件主类
 * 实现IPlugin与Domain.IUserCallBack
 * 返回action类列表
 */

public class ge_platform implements IPlugin, Domain.IUserCallBack
{
    /**
     * 枚举插件提供的Action类
     */
    @Override
    public XHashtable enumActionObject() {
        // Each entry pairs a key, fetched from the MetadataAction or PrintUtil helper, with the
        // action or service class the host will use for it; a new table is built on every call.
        XHashtable hs = new XHashtable();
        hs.put(MetadataAction.ALLATORIxDEMO(""), PlatAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), LogToolsAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), SqlDBToolsAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), StringToolsAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), DevToolsAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), EntityAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), MetadataAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), AdvQueryAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), MapGisAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), MDManageAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), MDService.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), DictAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), DesktopAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), DesktopDevAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), LayoutAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), LayoutDevAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), LogAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), ModuleDevAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), ParamAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), ParamDevAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), UserMAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), UserAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), DeptMAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), RightSetAction.class);
        // MapGisAction is registered here a second time, and AdvQueryAction is also registered
        // twice, each time under a separately fetched key.
        hs.put(MetadataAction.ALLATORIxDEMO(""), MapGisAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), ImportDataAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), ExportDataAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), HtmlPrintAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), AdvQueryAction.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), TestAction.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), TestService.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), DutyInfo_Ajax.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), UserInfo_Ajax.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), DeptInfo_Ajax.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), RoleInfo_Ajax.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), Right_Ajax.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), ShowTree_Ajax.class);
        hs.put(PrintUtil.ALLATORIxDEMO(""), Import_Ajax.class);
        hs.put(MetadataAction.ALLATORIxDEMO(""), UserInfoAjax.class);
        return hs;
    }
    
    /**
     * 初始化插件：注册用户回调并启动定时任务
     */
    @Override
    public boolean init() {
        // Registering this object lets Domain call back into getCurrentUserID, validRight and the
        // other IUserCallBack methods below; the flag passed as true is forwarded to Domain as is.
        Domain.setUserCallBack(this,true);
        // The platform timer is started once the callback is in place, and init reports success
        // without checking whether either step worked.
        PlatTimerTask.startTimer();
        return true;
    }

    /**
     * 加载页面Html
     */
    @Override
    public boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context) {
        // Stays false unless a page is found and HTML is written, so the host can try other
        // handlers when this returns false.
        boolean bHandled=false;
        // Only one function name is served here, compared case-insensitively; any other name
        // returns false at once.
        if(strFunName.toLowerCase().equals(PrintUtil.ALLATORIxDEMO(""))){
            // The URL is split on a helper-supplied separator, and exactly two parts are required:
            // the entity id and the page name. A URL that splits into one or three parts is
            // ignored and returns false.
            StringCollection coll= ConvertUtil.toStringColl(strURL, MetadataAction.ALLATORIxDEMO(""));
            if(coll.size()==2){
                String strPageID=coll.get(0);
                String strPageName=coll.get(1).toLowerCase();
                // The page type is taken from the lower-cased page name by FileUtil.getFileTitle,
                // and the branches below choose a loader by comparing it with fixed keys.
                String strType=FileUtil.getFileTitle(strPageName);
                // An unknown entity id leaves the request unhandled.
                EntInfo ei=MDUtil.getSchema().getEntById(strPageID);

                if(ei!=null){
                    String strHtml=null;
                    boolean bDev=Util.isDeveloperMode();//开发模式每次均刷新
                    // The cache key is the lower-cased path plus query of the request, so the same
                    // page requested with different query strings gets separate cache entries on
                    // the entity.
                    String strURLKey=context.getUrlPathAndQuery().toLowerCase();//URL含参数情况下
                    // In developer mode the cache is never read, so each request rebuilds the
                    // HTML.
                    if(!bDev){
                        strHtml=(String)ei.getCache(strURLKey);
                    }
                    // Content type and optional expiry are set before any HTML is produced, for
                    // cached and fresh responses alike.
                    context.setResponseContentType(PrintUtil.ALLATORIxDEMO(""));
                    if(DataConst.IsEnableHtmlExpires()){
                        context.setResponseExpires(DataConst.GetHtmlExpiresTime());
                    }
                    if(strHtml==null){//缓存中没有数据
                        // On a cache miss the result starts as an empty string, so even if no type
                        // matches, the empty string is written at the end and the method returns
                        // true.
                        strHtml="";
                        if(strType.equals(MetadataAction.ALLATORIxDEMO(""))||strType.equals(PrintUtil.ALLATORIxDEMO(""))){
                            strURL=context.getRequestParam(MetadataAction.ALLATORIxDEMO(""));
                            // Info-form HTML is built from the entity id plus a URL value read
                            // from a request parameter, which replaces the original strURL.
                            strHtml=InfoFormUtil.loadFormHTML(strPageID,strURL);
                            bHandled=true;
                        }else if(strType.equals(PrintUtil.ALLATORIxDEMO(""))||strType.equals(MetadataAction.ALLATORIxDEMO(""))){
                            strURL=context.getRequestParam(PrintUtil.ALLATORIxDEMO(""));
                            strHtml=ListFormUtil.loadFormHTML(strPageID,strURL);
                            bHandled=true;
                        }
                        
                        // The three chains run one after another and each may overwrite strHtml,
                        // so if a type matched in more than one chain, the last loader to run
                        // would decide the output.
                        if(strType.equals(MetadataAction.ALLATORIxDEMO(""))||strType.equals(PrintUtil.ALLATORIxDEMO(""))){
                            String strKeyID=context.getRequestParam(MetadataAction.ALLATORIxDEMO(""));
                            String strURLID=context.getRequestParam(PrintUtil.ALLATORIxDEMO(""));
                            boolean bPrintDetail=ConvertUtil.toBoolean(context.getRequestParam(MetadataAction.ALLATORIxDEMO("")),false);
                            // The print-detail flag defaults to false when its parameter is
                            // missing or cannot be converted.
                            strHtml=PrintUtil.loadInfoPrintHTML(strPageID,strKeyID,strURLID,bPrintDetail);
                            bHandled=true;
                        }else if(strType.equals(PrintUtil.ALLATORIxDEMO(""))||strType.equals(MetadataAction.ALLATORIxDEMO(""))){
                            String strParams=context.getRequestParam(PrintUtil.ALLATORIxDEMO(""));
                            String strURLID=context.getRequestParam(MetadataAction.ALLATORIxDEMO(""));
                            String strCol=context.getRequestParam(PrintUtil.ALLATORIxDEMO(""));
                            strHtml=PrintUtil.loadListPrintHTML(strPageID,strParams,strURLID,strCol);
                            bHandled=true;
                        }
                        
                        // The related info and list forms come from their own utilities, again
                        // using a request parameter in place of strURL.
                        if(strType.equals(MetadataAction.ALLATORIxDEMO(""))||strType.equals(PrintUtil.ALLATORIxDEMO(""))){
                            strURL=context.getRequestParam(MetadataAction.ALLATORIxDEMO(""));
                            strHtml=InfoFormRelUtil.loadFormHTML(strPageID,strURL);
                            bHandled=true;
                        }else if(strType.equals(PrintUtil.ALLATORIxDEMO(""))||strType.equals(MetadataAction.ALLATORIxDEMO(""))){
                            strURL=context.getRequestParam(PrintUtil.ALLATORIxDEMO(""));
                            strHtml=ListFormRelUtil.loadFormHTML(strPageID,strURL);
                            bHandled=true;
                        }
                        
                        // Only non-empty HTML is cached, and only outside developer mode, so an
                        // empty result is rebuilt on the next request.
                        if(!bDev&&strHtml!=null&&strHtml.length()>0){
                            ei.addCache(strURLKey, strHtml);
                        }
                    }
                    // A loader that returns null leaves the request unwritten, but bHandled may
                    // already be true from the branch that ran.
                    if(strHtml!=null){
                        bHandled=true;
                        context.write(strHtml);
                    }
                }
            }
        }
        return bHandled;
    }


    /**
     * preRenderHTML
     * 将页面HTML与前后附加的内容拼接后返回
     */
    @Override
    public String preRenderHTML(String strResName, String strHTML) {
        // strVer holds the current date and time, down to milliseconds, formatted by a helper
        // pattern, so it changes on every call and is placed into the wrapper markup.
        String strVer="";
        DateTime dt= DateTime.now();
        strVer+=String.format(MetadataAction.ALLATORIxDEMO(""),dt.getYear(),dt.getMonth(),dt.getDay(),dt.getHour(),dt.getMinute(),dt.getSecond(),dt.getMillisecond());
        StringBuilder sb=new StringBuilder();
        // The resource name prefix chooses between two wrappers. Both insert the current HTTP
        // encoding, the version string, the site path and the style theme name around the page
        // HTML.
        if(strResName.startsWith(PrintUtil.ALLATORIxDEMO(""))){
            sb.append(MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO("")+StringUtil.getCurHttpEncoding()+MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO("")+strVer+MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO("")+Domain.getWebSitePath()+MetadataAction.ALLATORIxDEMO("")+Util.getStyleThemesName()+PrintUtil.ALLATORIxDEMO(""));
            // This branch adds six site-path based pieces here, while the other branch adds three
            // plus one that also carries the theme name.
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO(""));
            // The page HTML sits between the prefix built above and one closing piece, and is not
            // changed.
            sb.append(strHTML);
            sb.append(PrintUtil.ALLATORIxDEMO(""));
        }else{
            // This wrapper is built in the same order as the first one, so the encoding and
            // version pieces come before the site-path pieces.
            sb.append(MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO("")+StringUtil.getCurHttpEncoding()+MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO("")+strVer+MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO("")+Domain.getWebSitePath()+MetadataAction.ALLATORIxDEMO("")+Util.getStyleThemesName()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO(""));
            // Unlike the first branch, this piece combines the site path with the style theme name
            // a second time.
            sb.append(MetadataAction.ALLATORIxDEMO("")+Domain.getWebSitePath()+PrintUtil.ALLATORIxDEMO("")+Util.getStyleThemesName()+MetadataAction.ALLATORIxDEMO(""));
            sb.append(PrintUtil.ALLATORIxDEMO(""));
            // As in the first branch, the page HTML is appended unchanged, followed by one closing
            // piece.
            sb.append(strHTML);
            sb.append(MetadataAction.ALLATORIxDEMO(""));
        }
        return sb.toString();
    }

    /**
     * 嵌入式
     */
    @Override
    public String preRenderEmbedHTML(String strResName, String strHTML) {
        // The embedded form wraps strHTML in a single format pattern; the output depends only on
        // strHTML, not on the resource name.
        return String.format(PrintUtil.ALLATORIxDEMO(""),strHTML);
    }

    /**
     * enumIEventObject
     * 返回事件实例类列表
     * @return XArrayList
     */
    @Override
    public XArrayList enumIEventObject() {
        // Only IPlatformEventInstance is offered as an event class.
        XArrayList list=new XArrayList();
        list.add(IPlatformEventInstance.class);
        return list;
    }

    /**实现Domain.IUserCallBack**/
    @Override
    public String getCurrentUserID() {
        // The current user id comes from PlatUtil; isLogin relies on this returning null when no
        // user is signed in.
        return PlatUtil.getCurUserID();
    }
    @Override
    public boolean validRight(String strModuleID, String strRightID) {
        // Right checks are handed to PlatUtil.isModuleRight with the module and right ids
        // unchanged.
        return PlatUtil.isModuleRight(strModuleID, strRightID);
    }
    @Override
    public String getCurrentUserName() {
        return PlatUtil.getCurUserName();
    }
    @Override
    public boolean isLogin() {
        // Any non-null id counts as logged in, so an empty id string would also return true.
        return getCurrentUserID()!=null;
    }
 	/**
 	 * The namespace and plugin version are fixed strings fetched from helpers, with nothing
 	 * computed per call.
 	 */
 	@Override
	public String getTopNamespace(){return PrintUtil.ALLATORIxDEMO("");}
	//插件版本
	@Override
	public String getPluginVer(){return MetadataAction.ALLATORIxDEMO("");}
	/**
	 * The plugin name, like the namespace and version, is a fixed string from a helper call.
	 */
	@Override
	public String getPluginName() { return PrintUtil.ALLATORIxDEMO(""); }
}
