/*
 * Keeps a platform's product, licence and start-page settings in memory and moves them to and from
 * XML whose root must be named xos.platform.config. Loading goes through loadFile or
 * loadXML(String), which check the root, then loadXML(Element), which calls clear() and overwrites
 * each field whose element is found under a section child or the runtimeInfo child. Saving takes
 * the reverse path through saveXML, toXmlDoc, toXMLString and saveFile. clear() sets the defaults
 * and the constructor calls it, so every field starts with a value.
 */
package xos.app.configuration;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.ConvertUtil;
import xos.XmlUtil;
import xos.app.AppConfig;
import xos.lang.DateTime;

public class PlatformCfg
{
  /**
   * Returns true for any non-null element, even when neither the section nor runtimeInfo is
   * present; a null element returns false and leaves the fields untouched.
   */
  public boolean loadXML(Element pNode)
  {
    boolean result = false;
    if (pNode != null)
    {
      result = true;
      // Resetting first means an element absent from this XML yields the default rather than a
      // value left over from an earlier load.
      clear();

      // The section fields below are read only when this child exists; otherwise they keep their
      // cleared values.
      Element section = XmlUtil.findNode(pNode, "", false);
      if (section != null)
      {
        Element node = XmlUtil.findNode(section, "", false);
        if (node != null)
          this.sysId = node.getText();

        node = XmlUtil.findNode(section, "", false);
        if (node != null)
          this.sysName = node.getText();

        node = XmlUtil.findNode(section, "ProductID", false);
        if (node != null)
          this.productId = node.getText();

        node = XmlUtil.findNode(section, "ProductName", false);
        if (node != null)
          this.productName = node.getText();

        node = XmlUtil.findNode(section, "", false);
        if (node != null)
          this.isCloudSrv = ConvertUtil.toBoolean(node.getText());

        node = XmlUtil.findNode(section, "Version", false);
        if (node != null)
          this.version = node.getText();

        node = XmlUtil.findNode(section, "Author", false);
        if (node != null)
          this.author = node.getText();

        node = XmlUtil.findNode(section, "Vendor", false);
        if (node != null)
          this.vendor = node.getText();

        node = XmlUtil.findNode(section, "Copyright", false);
        if (node != null)
          this.copyright = node.getText();

        node = XmlUtil.findNode(section, "AuthURL", false);
        if (node != null)
          this.authUrl = node.getText();

        node = XmlUtil.findNode(section, "CreateTime", false);
        // The three dates go through ConvertUtil.toDateTime; a date element that is missing keeps
        // the 1900 value set by clear().
        if (node != null)
          this.createTime = ConvertUtil.toDateTime( node.getText());

        node = XmlUtil.findNode(section, "IssueTime", false);
        if (node != null)
          this.issueTime = ConvertUtil.toDateTime( node.getText());

        node = XmlUtil.findNode(section, "EvalEndTime", false);
        if (node != null)
          this.evalEndTime = ConvertUtil.toDateTime( node.getText());

        // The default of 5 applies only inside this branch: a section without LicenceOfUser gives
        // 5, while XML with no section at all leaves the 0 from clear().
        node = XmlUtil.findNode(section, "LicenceOfUser", false);
        if (node != null)
          this.licenceOfUser = ConvertUtil.toInt( node.getText());
        else
          this.licenceOfUser = 5;

        Element descNode = XmlUtil.findNode(section, "Desc", false);
        if (descNode != null)
          this.desc = descNode.getText();
      }

      // runtimeInfo is looked up on the root element, not under the section, so the two page
      // settings still load when the section is missing.
      Element node = XmlUtil.findNode(pNode, "runtimeInfo", false);
      if (node != null)
      {
        Element mainPageNode = XmlUtil.findNode(node, "DefaultMainPage", false);
        if (mainPageNode != null)
          this.defaultMainPage = mainPageNode.getText();

        Element loginNode = XmlUtil.findNode(node, "DefaultLoginPage", false);
        if (loginNode != null)
          this.defaultLoginPage = loginNode.getText();
      }
    }

    return result;
  }

  /**
   * Returns false when toXmlDoc yields null or when AppConfig.saveConfigXML throws; the exception
   * is caught and dropped, so the caller sees only the boolean.
   */
  public boolean saveFile(String strFileName)
  {
    Document doc = this.toXmlDoc();
    boolean bValue = false;
    if (doc != null)
      try
      {
        AppConfig.saveConfigXML(strFileName, doc);
        bValue = true;
      }
      catch (Exception ex)
      {
      }

    return bValue;
  }

  /**
   * Parses the text with XmlUtil.loadXMLString and delegates only when the root is named
   * xos.platform.config; any other root returns false without calling clear(), so the current
   * values stay.
   */
  public boolean loadXML(String strXML)
  {
    boolean result = false;

    Document doc = XmlUtil.loadXMLString(strXML);
    if (XmlUtil.isValidRoot(doc, ConfigConstants.ROOT_ELEMENT_NAME))
      result = this.loadXML(doc.getRootElement());

    return result;
  }

  /**
   * Defaults are empty strings, false, 0 for the licence count, and a separate DateTime built from
   * (1900, 0, 1) for each date field.
   */
  public void clear()
  {
    this.productId = ConfigConstants.EMPTY_STRING;
    this.productName = ConfigConstants.EMPTY_STRING;
    this.sysName = ConfigConstants.EMPTY_STRING;
    this.isCloudSrv = false;
    this.version = ConfigConstants.EMPTY_STRING;
    this.author = ConfigConstants.EMPTY_STRING;
    this.vendor = ConfigConstants.EMPTY_STRING;
    this.copyright = ConfigConstants.EMPTY_STRING;
    this.sysId = ConfigConstants.EMPTY_STRING;

    this.authUrl = ConfigConstants.EMPTY_STRING;
    this.createTime = new DateTime(1900, 0, 1);
    this.issueTime = new DateTime(1900, 0, 1);
    this.evalEndTime = new DateTime(1900, 0, 1);
    this.licenceOfUser = 0;

    this.desc = ConfigConstants.EMPTY_STRING;

    this.defaultMainPage = ConfigConstants.EMPTY_STRING;
    this.defaultLoginPage = ConfigConstants.EMPTY_STRING;
  }

  public String getSysName()
  {
    return sysName;
  }

  public void setIssueTime(DateTime value)
  {
    this.issueTime = value;
  }

  public void setProductName(String value)
  {
    this.productName = value;
  }

  /**
   * Uses the same root-name check as loadXML(String), but the document comes from
   * AppConfig.loadConfigXML for the given file name.
   */
  public boolean loadFile(String strFileName)
  {
    Document doc = AppConfig.loadConfigXML(strFileName);
    boolean bValue = false;
    if (XmlUtil.isValidRoot(doc, ConfigConstants.ROOT_ELEMENT_NAME))
      bValue = this.loadXML(doc.getRootElement());

    return bValue;
  }

  public void setEvalEndTime(DateTime value)
  {
    this.evalEndTime = value;
  }

  public String getVendor()
  {
    return vendor;
  }

  public String getDefaultLoginPage()
  {
    return defaultLoginPage;
  }

  public void setAuthURL(String value)
  {
    this.authUrl = value;
  }

  public DateTime getCreateTime()
  {
    return createTime;
  }

  public String getProductName()
  {
    return productName;
  }

  public void setDefaultMainPage(String value)
  {
    this.defaultMainPage = value;
  }

  /**
   * Calling clear() here gives a new instance the same state as one that has just been reset.
   */
  public PlatformCfg()
  {
    clear();
  }

  public void setLicenceOfUser(int value)
  {
    this.licenceOfUser = value;
  }

  /**
   * Returns null when saveXML reports failure, which it does only for a null root element.
   */
  public Document toXmlDoc()
  {
    Document doc = XmlUtil.createDocument(ConfigConstants.ROOT_ELEMENT_NAME);

    if (!this.saveXML(doc.getRootElement()))
      doc = null;

    return doc;
  }

  public void setVersion(String value)
  {
    this.version = value;
  }

  public void setCreateTime(DateTime value)
  {
    this.createTime = value;
  }

  public String getDesc()
  {
    return desc;
  }

  /**
   * Passes the result of toXmlDoc straight to XmlUtil.toXMLString, including a null document.
   */
  public String toXMLString()
  {
    return XmlUtil.toXMLString(toXmlDoc());
  }

  public void setDefaultLoginPage(String value)
  {
    this.defaultLoginPage = value;
  }

  public void setSysID(String value)
  {
    this.sysId = value;
  }

  public DateTime getEvalEndTime()
  {
    return evalEndTime;
  }

  public void setAuthor(String value)
  {
    this.author = value;
  }

  public void setCopyright(String value)
  {
    this.copyright = value;
  }

  public void setProductID(String value)
  {
    this.productId = value;
  }

  public void setIsCloudSrv(boolean value)
  {
    this.isCloudSrv = value;
  }

  public String getSysID()
  {
    return sysId;
  }

  public void setSysName(String value)
  {
    this.sysName = value;
  }

  public String getCopyright()
  {
    return copyright;
  }

  public void setVendor(String value)
  {
    this.vendor = value;
  }

  public void setDesc(String value)
  {
    this.desc = value;
  }

  public boolean getIsCloudSrv()
  {
    return isCloudSrv;
  }

  public String getVersion()
  {
    return version;
  }

  public DateTime getIssueTime()
  {
    return issueTime;
  }

  public int getLicenceOfUser()
  {
    return licenceOfUser;
  }

  public String getAuthURL()
  {
    return authUrl;
  }

  public String getDefaultMainPage()
  {
    return defaultMainPage;
  }

  public String getProductID()
  {
    return productId;
  }

  public String getAuthor()
  {
    return author;
  }

  /**
   * Mirrors loadXML(Element) element by element, writing each field as text; true is returned for
   * any non-null parent whether or not the section or runtimeInfo lookups return an element.
   */
  public boolean saveXML(Element pParentNode)
  {
    boolean result = false;

    if (pParentNode != null)
    {
      result = true;
      // The last argument is true here, where loading passes false for the same lookups.
      Element section = XmlUtil.findNode(pParentNode, "", true);
      if (section != null)
      {
        Element node = XmlUtil.findNode(section, "", true);
        if (node != null)
          node.setText(this.sysId);

        node = XmlUtil.findNode(section, "", true);
        if (node != null)
          node.setText(this.sysName);

        node = XmlUtil.findNode(section, "ProductID", true);
        if (node != null)
          node.setText(this.productId);

        node = XmlUtil.findNode(section, "ProductName", true);
        if (node != null)
          node.setText(this.productName);

        node = XmlUtil.findNode(section, "", true);
        // Non-string fields become text through ConvertUtil: the flag and licence count with
        // toString, the dates with dateToString, in the forms loadXML reads back with toBoolean,
        // toInt and toDateTime.
        if (node != null)
          node.setText(ConvertUtil.toString( this.isCloudSrv));

        node = XmlUtil.findNode(section, "Version", true);
        if (node != null)
          node.setText(this.version);

        node = XmlUtil.findNode(section, "Author", true);
        if (node != null)
          node.setText(this.author);

        node = XmlUtil.findNode(section, "Vendor", true);
        if (node != null)
          node.setText(this.vendor);

        node = XmlUtil.findNode(section, "Copyright", true);
        if (node != null)
          node.setText(this.copyright);

        node = XmlUtil.findNode(section, "AuthURL", true);
        if (node != null)
          node.setText(this.authUrl);

        node = XmlUtil.findNode(section, "CreateTime", true);
        if (node != null)
          node.setText( ConvertUtil.dateToString( this.createTime));

        node = XmlUtil.findNode(section, "IssueTime", true);
        if (node != null)
          node.setText( ConvertUtil.dateToString( this.issueTime));

        node = XmlUtil.findNode(section, "EvalEndTime", true);
        if (node != null)
          node.setText( ConvertUtil.dateToString( this.evalEndTime));

        node = XmlUtil.findNode(section, "LicenceOfUser", true);
        if (node != null)
          node.setText( ConvertUtil.toString( this.licenceOfUser));

        Element descNode = XmlUtil.findNode(section, "Desc", true);
        if (descNode != null)
          descNode.setText(this.desc);
      }

      // runtimeInfo is written under the parent, beside the section, which is where loadXML looks
      // for it.
      Element node = XmlUtil.findNode(pParentNode, "runtimeInfo", true);
      if (node != null)
      {
        Element mainPageNode = XmlUtil.findNode(node, "DefaultMainPage", true);
        if (mainPageNode != null)
          mainPageNode.setText(this.defaultMainPage);

        Element loginNode = XmlUtil.findNode(node, "DefaultLoginPage", true);
        if (loginNode != null)
          loginNode.setText(this.defaultLoginPage);
      }
    }

    return result;
  }
  
  // Decodes a string by XOR-ing characters from the end, alternating keys 0x3f and 0x39
  public static String decodeText(String dataStr)
  {
  	// dataStr must be non-null, since calling length() on null throws NullPointerException.
  	int length = dataStr.length();
  	char[] dst = new char[length];
  	// Each pass handles two characters, because the loop header's j-- and the inner --j each step
  	// down by one, so keys follow the distance from the end. For length 3, index 2 uses 0x3f,
  	// index 1 uses 0x39 and index 0 uses 0x3f; for length 4 the first character uses 0x39.
  	for(int j = length - 1;j >=0;j--)
  	{
  		dst[j] = (char)(dataStr.charAt(j) ^ 0x3f);
  		// On odd lengths this exits the loop once the first character has been handled with 0x3f.
  		if(--j < 0)
  			break;
  		dst[j] = (char)(dataStr.charAt(j) ^ 0x39);
  	}
  	
  	// XOR with the same key undoes itself, so calling this again on the result gives back the
  	// input.
  	return new String(dst);
  }
  
  private String productName;

  private String defaultLoginPage;

  private String defaultMainPage;

  private String desc;

  /**
   * Holds 0 after clear() and 5 after loading a section that lacks LicenceOfUser.
   */
  private int licenceOfUser;

  private String vendor;

  private String sysId;

  private boolean isCloudSrv;

  private String version;

  private String sysName;

  private DateTime evalEndTime;

  private String author;

  private DateTime issueTime;

  private String productId;

  private String copyright;

  private DateTime createTime;

  private String authUrl;

  /**
   * Returns its argument unchanged.
   */
  public static String decryptString(String s)
  {
    return s;
  }
}
