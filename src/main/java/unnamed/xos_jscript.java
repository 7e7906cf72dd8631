/*
 * Serves a small set of script pages and class-path resources as an HTTP plugin, and wraps HTML
 * fragments for rendering. processHttpHandler lowercases the function name and URL and compares
 * them with decoded constants. For four page URLs it writes a shared header and head block, then
 * one lazily cached class-path text, and for two of the pages a script tag first. Any other URL
 * without a ".." segment is streamed from the class path through writeResourceToContext, which
 * reuses the domain page cache when expiry is enabled. The cached texts live in static fields, so
 * they are shared by every instance.
 */
package unnamed;

import java.io.InputStream;

import xos.ConvertUtil;
import xos.DataConst;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.app.AppConfig;
import xos.domain.Domain;
import xos.domain.IPlugin;
import xos.http.HttpContext;
import xos.jscript.test.action.TestAction;
import xos.lang.DateTime;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

/**
 * Registers TestAction as its only action class and reports no event objects, so the host reaches
 * TestAction through enumActionObject.
 */
class xos_jscript implements IPlugin {

  // Resource texts, loaded once on first use.
  private static String cachedResourceText1 = null;
  /**
   * A null value means the text has not been loaded yet. A missing or unreadable resource caches
   * an empty string, so the load is never retried.
   */
  private static String cachedResourceText3 = null;
  private static String cachedResourceText2 = null;
  private static String cachedResourceText4 = null;

  private final boolean enabledFlag;

  /**
   * Returns true only after one of the four page URLs has been written. The resource branch
   * returns false even when it has written bytes, and unmatched function names return false with
   * no output.
   */
  @Override
  public boolean processHttpHandler(String strFunName, String strURL, Object oParams, HttpContext context) {
    boolean handledFlag = false;

    // Matching is case-insensitive, but the resource branch still uses the original strURL,
    // because class-path lookups are case-sensitive.
    strFunName = strFunName.toLowerCase();
    String urlString = strURL.toLowerCase();

    if (strFunName.equals(TestAction.decodeString(""))) {
      if (urlString.equals(TestAction.decodeString("")) || urlString.equals(TestAction.decodeString(""))
          || urlString.equals(TestAction.decodeString("")) || urlString.equals(TestAction.decodeString(""))) {
        context.setResponseContentType(TestAction.decodeString(""));
        // The expiry header is added only when the global setting enables it.
        if (DataConst.IsEnableHtmlExpires()) {
          context.setResponseExpires(DataConst.GetHtmlExpiresTime());
        }
        String idParamString = context.getRequestParam(TestAction.decodeString(""));
        String nameParamString = context.getRequestParam(TestAction.decodeString(""));
        // The current app changes only when both request parameters are present and non-empty. A
        // single parameter is ignored.
        if ((idParamString != null) && (idParamString.length() > 0) && (nameParamString != null) && (nameParamString.length() > 0)) {
          AppConfig.setCurrentAppID(idParamString, nameParamString);
        }
        // Output order is header, then head block, then page body. The head block carries the site
        // path, script URL C, the developer-mode flag converted to text, and the app store path.
        context.write(getPageHeader());
        String sitePathString = Domain.getWebSitePath();
        String headTagString = TestAction.decodeString("") + sitePathString + TestAction.decodeString("") +
            TestAction.decodeString("") + getSiteScriptUrlC() + TestAction.decodeString("") + TestAction.decodeString("") +
            TestAction.decodeString("") + ConvertUtil.toString(Util.isDeveloperMode()) + TestAction.decodeString("") +
            TestAction.decodeString("") + sitePathString + TestAction.decodeString("") + TestAction.decodeString("") +
            Domain.getWebAppStorePath() + TestAction.decodeString("");
        context.write(headTagString);
        // Exactly one text is written for each of the four URLs. The third and fourth pages load
        // their script tag before their cached text.
        if (urlString.equals(TestAction.decodeString(""))) {
          context.write(getCachedResourceText1());
        }
        else {
          if (urlString.equals(TestAction.decodeString(""))) {
            context.write(getCachedResourceText3());
          }
          else {
            if (urlString.equals(TestAction.decodeString(""))) {
              String scriptTagString = TestAction.decodeString("") + getSiteScriptUrlA() + TestAction.decodeString("");
              context.write(scriptTagString);
              context.write(getCachedResourceText2());
            }
            else {
              if (urlString.equals(TestAction.decodeString(""))) {
                String scriptTagString = TestAction.decodeString("") + getSiteScriptUrlB() + TestAction.decodeString("");
                context.write(scriptTagString);
                context.write(getCachedResourceText4());
              }
            }
          }
        }
        handledFlag = true;
      }
      else {
        // A URL containing any ".." segment produces no output. Such a request falls through and
        // returns false.
        if (isPathInsideResourceBase(strURL)) {
          // The resource name is a decoded prefix followed by the original-case URL.
          String fName = TestAction.decodeString("") + strURL;
          writeResourceToContext(false, fName, context);
        }
      }
    }
    else {
      if (strFunName.equals(TestAction.decodeString("")) == true) {
      }
    }
    return handledFlag;
  }

  private static boolean isPathInsideResourceBase(String path) {
    // Backslashes are normalised first, so "a\..\b" splits into "a", "..", "b" and is rejected. A
    // name like "a..b" is a single segment and passes.
    for (String segment : path.replace('\\', '/').split("/")) {
      if (segment.equals("..")) {
        return false;
      }
    }
    return true;
  }

  /**
   * The header is rebuilt from decoded constants on every call and is not cached.
   */
  private static String getPageHeader() {
    String ret = TestAction.decodeString("") +
        TestAction.decodeString("") + TestAction.decodeString("") +
        TestAction.decodeString("") + TestAction.decodeString("") + TestAction.decodeString("") + TestAction.decodeString("") +
        TestAction.decodeString("") + TestAction.decodeString("") + TestAction.decodeString("") + TestAction.decodeString("") +
        TestAction.decodeString("") + TestAction.decodeString("") + TestAction.decodeString("") + TestAction.decodeString("") +
        TestAction.decodeString("") + TestAction.decodeString("");
    return ret;
  }

  @Override
  public String preRenderHTML(String strResName, String strHTML) {
    String prefix = "";
    DateTime now = DateTime.now();
    // The seven date and time fields, down to the millisecond, are passed as boxed Integers. The
    // stamp therefore differs between renders and is embedded in the wrapped page.
    String timeStamp = prefix + String.format(TestAction.decodeString(""),
        Integer.valueOf(now.getYear()), Integer.valueOf(now.getMonth()), Integer.valueOf(now.getDay()),
        Integer.valueOf(now.getHour()), Integer.valueOf(now.getMinute()), Integer.valueOf(now.getSecond()),
        Integer.valueOf(now.getMillisecond()));
    // strHTML is placed near the end of the wrapper, after the encoding, timestamp, site path and
    // theme name.
    String ret = TestAction.decodeString("") +
        TestAction.decodeString("") +
        TestAction.decodeString("") +
        TestAction.decodeString("") + StringUtil.getCurHttpEncoding() + TestAction.decodeString("") +
        TestAction.decodeString("") +
        TestAction.decodeString("") +
        TestAction.decodeString("") + timeStamp + TestAction.decodeString("") +
        TestAction.decodeString("") + Domain.getWebSitePath() + TestAction.decodeString("") +
        Util.getStyleThemesName() + TestAction.decodeString("") +
        TestAction.decodeString("") + Domain.getWebSitePath() + TestAction.decodeString("") +
        TestAction.decodeString("") + strHTML +
        TestAction.decodeString("");
    return ret;
  }

  @Override
  public String preRenderEmbedHTML(String strResName, String strHTML) {
    // The fragment is passed as the only argument to a decoded format template.
    String ret = "" +
        String.format(TestAction.decodeString(""), strHTML);
    return ret;
  }

  /**
   * The same load-once pattern is used in all four cached-text getters; only the resource name
   * differs.
   */
  private String getCachedResourceText2() {
    String strCachedRet = cachedResourceText2;
    if (strCachedRet == null) {
      StringBuilder sBuf = new StringBuilder();
      String fName = TestAction.decodeString("");
      try {
        // The class loader returns null for a missing resource, which leaves the buffer empty.
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(fName);
        if (is != null) {
          String ret = FileUtil.streamToString(is, StringUtil.getCurResEncoding());
          sBuf.append(ret);
          is.close();
        }
      }
      catch (Exception ignored) {
      }
      strCachedRet = sBuf.toString();
      cachedResourceText2 = strCachedRet;
    }
    return strCachedRet;
  }

  /**
   * Supplies the body for the first page URL.
   */
  private String getCachedResourceText1() {
    String strCachedRet = cachedResourceText1;
    if (strCachedRet == null) {
      StringBuilder sBuf = new StringBuilder();
      String fName = TestAction.decodeString("");
      try {
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(fName);
        if (is != null) {
          String ret = FileUtil.streamToString(is, StringUtil.getCurResEncoding());
          sBuf.append(ret);
          is.close();
        }
      }
      catch (Exception ignored) {
      }
      strCachedRet = sBuf.toString();
      cachedResourceText1 = strCachedRet;
    }
    return strCachedRet;
  }

  /**
   * When bExternalResource is true, fName is read as a file path; otherwise it is a class-path
   * name. This class only passes false.
   */
  private void writeResourceToContext(boolean bExternalResource, String fName, HttpContext context) {
    try {
      byte[] buf = null;
      Boolean enableExpiresFlag = false;
      if (DataConst.IsEnableHtmlExpires()) {
        context.setResponseExpires(DataConst.GetHtmlExpiresTime());
        enableExpiresFlag = true;
      }
      // The cache key is the lowercased path and query, so URLs that differ only in case share one
      // cache entry.
      String urlKey = context.getUrlPathAndQuery().toLowerCase();
      if (enableExpiresFlag) {
        // The page cache is read and written only when expiry is enabled. Otherwise the resource
        // is read on every request.
        buf = Domain.getWebPageCacheByStream(urlKey);
      }
      if (buf == null) {
        if (bExternalResource) {
          buf = FileUtil.streamToBinArray(fName);
        }
        else {
          InputStream is = this.getClass().getClassLoader().getResourceAsStream(fName);
          if (is != null) {
            buf = FileUtil.streamToBinArray(is);
            is.close();
          }
        }
        if (enableExpiresFlag) {
          Domain.setWebPageCacheByStream(urlKey, buf);
        }
      }
      // If nothing was loaded, no content type is set and nothing is written.
      if (buf != null) {
        // The MIME type is looked up from the resource name, not from the request URL.
        context.setResponseContentType(Domain.getMimeType(fName));
        context.write(buf);
      }
    }
    catch (Exception ignored) {
    }
  }

  /**
   * Supplies the body for the second page URL.
   */
  private String getCachedResourceText3() {
    String strCachedRet = cachedResourceText3;
    if (strCachedRet == null) {
      StringBuilder sBuf = new StringBuilder();
      String fName = TestAction.decodeString("");
      try {
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(fName);
        if (is != null) {
          String ret = FileUtil.streamToString(is, StringUtil.getCurResEncoding());
          sBuf.append(ret);
          is.close();
        }
      }
      catch (Exception ignored) {
      }
      strCachedRet = sBuf.toString();
      cachedResourceText3 = strCachedRet;
    }
    return strCachedRet;
  }

  /**
   * Supplies the body for the fourth page URL, written after the script tag for URL B.
   */
  private String getCachedResourceText4() {
    String strCachedRet = cachedResourceText4;
    if (strCachedRet == null) {
      StringBuilder sBuf = new StringBuilder();
      String fName = TestAction.decodeString("");
      try {
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(fName);
        if (is != null) {
          String ret = FileUtil.streamToString(is, StringUtil.getCurResEncoding());
          sBuf.append(ret);
          is.close();
        }
      }
      catch (Exception ignored) {
      }
      strCachedRet = sBuf.toString();
      cachedResourceText4 = strCachedRet;
    }
    return strCachedRet;
  }

  @Override
  public String getPluginName() {
    return TestAction.decodeString("");
  }

  @Override
  public String getTopNamespace() {
    return TestAction.decodeString("");
  }

  @Override
  public XHashtable enumActionObject() {
    XHashtable retHashtable = new XHashtable();
    // The decoded key maps to the class itself, not to an instance.
    retHashtable.put(TestAction.decodeString(""), TestAction.class);
    return retHashtable;
  }

  @Override
  public XArrayList enumIEventObject() {
    return new XArrayList();
  }

  /**
   * Each of the three script helpers prefixes a decoded file name with the site URL through
   * Domain.
   */
  private String getSiteScriptUrlA() {
    return Domain.addSiteURLToFileName(TestAction.decodeString(""));
  }

  private String getSiteScriptUrlB() {
    return Domain.addSiteURLToFileName(TestAction.decodeString(""));
  }

  private String getSiteScriptUrlC() {
    return Domain.addSiteURLToFileName(TestAction.decodeString(""));
  }

  @Override
  public boolean init() {
    return true;
  }

  @Override
  public String getPluginVer() {
    return TestAction.decodeString("");
  }

  /**
   * enabledFlag is fixed to false. The static caches are not reset, so a new instance reuses texts
   * loaded earlier.
   */
  public xos_jscript() {
    enabledFlag = false;
  }

}
