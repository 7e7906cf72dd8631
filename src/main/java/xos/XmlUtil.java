/*
 * Wraps dom4j for the program's XML handling: strings and files are parsed into Documents with
 * external entities turned off, and Documents are written back pretty-printed in the encoding they
 * declare. Attributes are read and written through ConvertUtil, so numbers, booleans, dates and
 * collections travel as attribute strings with caller-supplied defaults. Failures are swallowed
 * rather than thrown: loaders return null, serializers return an empty string, and setters leave
 * the element unchanged. findNode walks a multi-level path one tag per level, optionally matching
 * attribute conditions, and can create the missing levels. findNodeByAttrPath and its Name/ID
 * variants build such a path and key string and hand them to findNode; the copy helpers clear the
 * destination first, so they replace rather than merge.
 */
package xos;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;

import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.net.client.ClientBase;

/**
 * Holds no fields and every member is static, so the methods share no state and may be called in
 * any order.
 */
public final class XmlUtil {
    //Node & Attrib Wrap
    public static boolean isNodeName(Element RootNode, String strTagName)
    {
	// Null arguments give false instead of throwing, so callers can test an element that a lookup
	// may not have found.
	if(RootNode == null||strTagName == null) return false;
	
	// The comparison is exact and case-sensitive: an element named "Item" does not match "item".
	return (RootNode.getNodeType() == Node.ELEMENT_NODE)&&(RootNode.getName().equals(strTagName));
    }
    /**
     * 将XMLDoc转换为XML字符串
     *
     * @param xmlDoc 源XMLDoc
     * @return XML字符串，空字符串“”是转换失败标识
     */
    public static String toXMLString(Document xmlDoc)
    {
	if(xmlDoc == null) return "";
	try
	{
	    // The document is serialized into an in-memory buffer, and the bytes are decoded with the
	    // same encoding at return, so characters survive the round trip.
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    OutputFormat outFormat = OutputFormat.createPrettyPrint();
	    // The encoding from the document's XML declaration is used when present; otherwise the
	    // value returned by ClientBase.ALLATORIxDEMO is used. An unsupported charset name throws,
	    // and the catch below turns that into "".
	    String strEncoding = xmlDoc.getXMLEncoding();
	    if(strEncoding == null) strEncoding = ClientBase.ALLATORIxDEMO("");
	    outFormat.setEncoding(strEncoding);
	    outFormat.setNewlines(true);
	    // Keeping text untrimmed preserves whitespace inside text nodes exactly as stored.
	    outFormat.setTrimText(false);
	    XMLWriter writer = new XMLWriter(stream, outFormat);
	    // Text nodes are emitted without entity escaping, so characters such as < and & inside
	    // text appear literally in the result.
	    writer.setEscapeText(false);
	    writer.write(xmlDoc);
	    return stream.toString(strEncoding);
	}
	catch(Exception e){}
	// "" is the failure marker for both a null document and any writer or encoding exception.
	return "";
    }
    /**
     * 将XML节点及其子节点转换为XML字符串
     *
     * @param xmlNode 源XML节点
     * @return XML字符串，空字符串“”是转换失败标识
     */
    public static String toXMLString(Element xmlNode)
    {
	if(xmlNode == null) return "";
	try
	{
	    // asXML gives dom4j's compact form of the element and its subtree, unlike the Document
	    // overload, which pretty-prints and picks an encoding.
	    return xmlNode.asXML();
	}
	catch(Exception e){}
	return "";
    }
    /**
     * 从XML中加载数据创建XML文档
     *
     * @param strXML xml数据
     * @return XML文档，若加载数据失败则返回null
     */
    public static Document loadXMLString(String strXML)
    {
	Document xmlDoc = null;
	try
	{
	    SAXReader reader = new SAXReader();
	    // 不解析外部实体
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // A null strXML throws here inside the try, so the method returns null for it.
	    String encoding = getDeclaredEncoding(strXML);
	    InputSource source = new InputSource(new StringReader(strXML));
	    source.setEncoding(encoding);
	    xmlDoc = reader.read(source);
	    // Recording the declared encoding on the document lets toXMLString and saveFile reuse it
	    // later; it stays null when the text has no declaration.
	    if(xmlDoc.getXMLEncoding() == null) xmlDoc.setXMLEncoding(encoding);
	}
	catch(Exception e){xmlDoc = null;}
	return xmlDoc;
    }
    /**
     * Returns the value of the encoding pseudo-attribute in a leading XML declaration, or null.
     * The text is trimmed and split on spaces, '=' and both quote kinds, and the token after
     * "encoding" is taken; for example, <?xml version="1.0" encoding="UTF-8"?> yields tokens
     * <?xml, version, 1.0, encoding, UTF-8, and so returns UTF-8.
     */
    private static String getDeclaredEncoding(String text)
    {
	String result = null;
	String xml = text.trim();
	if(xml.startsWith("<?xml"))
	{
	    int end = xml.indexOf("?>");
	    String sub = xml.substring(0, end);
	    StringTokenizer tokens = new StringTokenizer(sub, " =\"'");
	    while(tokens.hasMoreTokens())
	    {
		String token = tokens.nextToken();
		if("encoding".equals(token))
		{
		    if(tokens.hasMoreTokens()) result = tokens.nextToken();
		    // The search stops at the first "encoding" token, even when no value token follows it.
		    break;
		}
	    }
	}
	return result;
    }
    /**
     * 根据文件名加载文件并返回创建成功的XMLDoc
     *
     * @param strFileName 完整的文件名及路径
     * @return 创建成功的XMLDoc，若失败则返回null
     */
    public static Document loadFile(String strFileName)
    {
	Document xmlDoc = null;
	FileInputStream input = null;
	try
	{
	    SAXReader reader = new SAXReader();
	    // 不解析外部实体
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // The encoding that FileUtil.getStreamEncoding reports for the file is passed to the
	    // reader only when it is non-null; otherwise the parser decides from the bytes.
	    String encoding = FileUtil.getStreamEncoding(strFileName);
	    if(encoding != null) reader.setEncoding(encoding);
	    input = new FileInputStream(strFileName);
	    xmlDoc = reader.read(input);
	    input.close();
	}
	catch(Exception e)
	{
	    // Any I/O or parse failure, including a missing file, becomes a null result.
	    xmlDoc = null;
	}
	return xmlDoc;
    }
    /**
     * 根据文件名保存XML文档至文件
     *
     * @param xmlDoc XML文档
     * @param strFileName 完整的文件名及路径
     * @return true-存档成功；否则存档失败
     */
    public static boolean saveFile(Document xmlDoc, String strFileName)
    {
	boolean ret = false;
	if(xmlDoc == null) return false;
	try
	{
	    OutputFormat outFormat = OutputFormat.createPrettyPrint();
	    String strEncoding = xmlDoc.getXMLEncoding();
	    // This mirrors toXMLString: the declared encoding is used, and otherwise the value from
	    // xos.lang.XArrayList.ALLATORIxDEMO.
	    if(strEncoding == null) strEncoding = xos.lang.XArrayList.ALLATORIxDEMO("");
	    outFormat.setEncoding(strEncoding);
	    outFormat.setNewlines(true);
	    outFormat.setTrimText(false);
		
	    // Parent folders are created before the stream is opened, so a path into a directory that
	    // does not exist yet can still be written.
	    FileUtil.createParentFolder(strFileName);
	    FileOutputStream output = new FileOutputStream(strFileName);
	    // FileUtil.setStreamEncoding receives the raw stream before the writer emits any XML, so
	    // whatever it writes comes first in the file.
	    FileUtil.setStreamEncoding(strEncoding, output);
	    XMLWriter writer = new XMLWriter(output, outFormat);
	    writer.setEscapeText(false);
	    writer.write(xmlDoc);
	    // The writer is closed before the underlying stream, and true is returned only after both
	    // closes succeed.
	    writer.close();
	    output.close();
	    ret = true;
	}
	catch(Exception e)
	{
	    ret = false;
	}
	return ret;
    }
    public static Document createDocument(String strRootTag/**必须合法的XML TAG*/)
    {
	// A null or empty tag gives null. Otherwise the tag is passed as both format arguments, and
	// the resulting text is parsed by loadXMLString, so a tag that is not legal XML also gives
	// null.
	if(strRootTag == null||strRootTag.length()==0) return null;
	String strXML = String.format(xos.lang.XArrayList.ALLATORIxDEMO(""), strRootTag, strRootTag);
	return loadXMLString(strXML);
    }
    /**
     * 验证xmlDoc的根节点TagName是否合法
     *
     * @param xmlDoc XML文档
     * @param strRootTagName xmlDoc的根节点TagName
     * @return <pre>true-xmlDoc的根节点Tag Name符合条件</pre>
     * <pre>false-xmlDoc为空或者没有根节点或者Tag Name不合适</pre>
     */
    public static boolean isValidRoot(Document xmlDoc, String strRootTagName)
    {
	Element RootNode = null;
	if(xmlDoc == null) return false;
	RootNode = xmlDoc.getRootElement();
	if(RootNode == null) return false;
	// The check is case-sensitive, and a null strRootTagName fails it because equals(null) is
	// false.
	if(!RootNode.getName().equals(strRootTagName)) return false;
	return true;
    }
    /**
     * 获取指定名称的属性，并转换为Attribute类型对象
     *
     * @param RootNode 要查找属性的XML节点
     * @param strName 属性名称
     * @param bCreate <pre>true-若没有指定名称的属性则产生该属性</pre>
     * <pre>false-无论指定名称的属性存否都不产生该属性</pre>
     * @return 指定名称的Attribute(可能产生一个Attribute)，其值通过getValue()获取；
     * <pre>若属性不存在且未产生，或RootNode空或者strName空，则返回null</pre>
     */
    public static Attribute getAttr(Element RootNode, String strName, boolean bCreate)
    {
	if(RootNode == null||strName == null) return null;
	Attribute Attr = null;
	try
	{
	    // Trimming means " id " finds the attribute "id". When the trimmed name is empty the
	    // lookup is skipped, and with bCreate the add is still attempted; any exception it raises
	    // leads to null.
	    strName = strName.trim();
	    if(strName.length()>0)
		Attr = RootNode.attribute(strName);
	    if(Attr == null)
		if(bCreate)
		{
		    RootNode.addAttribute(strName, "");
		    // The new attribute has an empty value; it is fetched again so the caller gets the
		    // instance attached to the element.
		    Attr = RootNode.attribute(strName);
		}
		else Attr = null;
	    else;
	}
	catch(Exception e)
	{
	    Attr = null;
	}
	return Attr;
    }
    /**
     * Works like getAttr but matches names regardless of case. An empty trimmed name returns null
     * even when bCreate is true.
     */
    public static Attribute getAttrNoCase(Element RootNode, String strName, boolean bCreate)
    {
	if(RootNode == null||strName == null) return null;
	Attribute Attr = null;
	try
	{
	    strName = strName.trim();
	    if(strName.length() > 0)
	    {
		List listAttr = RootNode.attributes();
		if(listAttr != null)
		    {
			String strLowerName = strName.toLowerCase();
			for(int n=0, nc = listAttr.size(); n<nc; n++)
			{
			    Attribute attr = (Attribute)listAttr.get(n);
			    // The loop does not stop at the first match, so if several attribute names differ
			    // only in case, the last one in list order is returned.
			    if(attr.getName().toLowerCase().equals(strLowerName))
			    {
				Attr = attr;
			    }
			}
		    }
	    
		if(Attr == null)
		    if(bCreate)
		    {
			// A created attribute takes the trimmed name exactly as the caller wrote it, not in
			// lowercase.
			RootNode.addAttribute(strName, "");
			Attr = RootNode.attribute(strName);
		    }
		    else Attr = null;
		else;
	    }
	}
	catch(Exception e)
	{
	    Attr = null;
	}
	return Attr;
    }
    /**
     * 设置指定名称的属性值
     *
     * @param RootNode 要设置属性的XML节点
     * @param strName 属性名称
     * @param strValue 属性值
     * @param bCreate <pre>true-任何情况都会产生该属性</pre>
     * <pre>false-仅当值不为空才会产生该属性</pre>
     */
    public static void setAttr(Element RootNode, String strName, String strValue, boolean bCreate)
    {
	// A null value does nothing, so this method can never remove an attribute; removeAttr does
	// that.
	if(RootNode == null||strName == null||strValue == null) return;
	try
	{
	    strName = strName.trim();
	    Attribute Attr = null;
	    if(strName.length()>0)
		Attr = RootNode.attribute(strName);
	    // An existing attribute is always overwritten, even with "". A missing one is added only
	    // when the value is non-empty or bCreate is true, so setAttr(e, "x", "", false) leaves e
	    // without an "x" attribute.
	    if(Attr == null)
	    {
		if(strValue.length()>0||bCreate)
		    RootNode.addAttribute(strName, strValue);
	    }
	    else Attr.setValue(strValue);
	}
	catch(Exception e){}
    }
    /**
     * 设置指定名称的属性值
     *
     * @param RootNode 要设置属性的XML节点
     * @param strName 属性名称
     * @param strValue 属性值
     */
    public static void setAttr(Element RootNode, String strName, String strValue)
    {
	setAttr(RootNode, strName, strValue, false);
    }
    /**
     * Each typed overload converts its value with ConvertUtil and calls the three-argument form,
     * so a conversion that yields "" never creates a missing attribute. Any exception is swallowed
     * and the element is left unchanged.
     */
    public static void setAttr(Element RootNode, String strName, boolean bValue)
    {
	try{setAttr(RootNode, strName, ConvertUtil.toString(bValue));}catch(Exception e){}
    }
    public static void setAttr(Element RootNode, String strName, int nValue)
    {
	try{setAttr(RootNode, strName, ConvertUtil.toString(nValue));}catch(Exception e){}
    }
    public static void setAttr(Element RootNode, String strName, long lValue)
    {
	try{setAttr(RootNode, strName, ConvertUtil.toString(lValue));}catch(Exception e){}
    }
    public static void setAttr(Element RootNode, String strName, double dValue)
    {
	try{setAttr(RootNode, strName, ConvertUtil.toString(dValue));}catch(Exception e){}
    }
    public static void setAttr(Element RootNode, String strName, float fValue)
    {
	try{setAttr(RootNode, strName, ConvertUtil.toString(fValue));}catch(Exception e){}
    }
    public static void setAttr(Element RootNode, String strName, StringCollection strValue)
    {
	try{setAttr(RootNode, strName, ConvertUtil.toString(strValue));}catch(Exception e){}
    }
    public static void setAttr(Element RootNode, String strName, Map<Object, Object> hValue)
    {
	try{setAttr(RootNode, strName, ConvertUtil.toString(hValue));}catch(Exception e){}
    }
    public static void setAttr(Element RootNode, String strName, DateTime dtValue)
    {
	try{setAttr(RootNode, strName, ConvertUtil.dateTimeToString(dtValue));}catch(Exception e){}
    }
    /**
     * 判断并返回指定名称的属性值是否存在，如果指定属性不存在则不会产生该属性
     *
     * @param RootNode 要判断属性的XML节点
     * @param strName 属性名称
     * @return true-有该属性名并且属性值大于0个字符；否则false
     */
    public static boolean isAttrExist(Element RootNode, String strName)
    {
	// An attribute that is present but has an empty value counts as absent here, so the result is
	// false.
	Attribute Attr = getAttr(RootNode, strName, false);
	if(Attr != null)
	    return Attr.getValue().length() > 0;
	return false;
    }
    public static boolean isAttrExistNoCase(Element RootNode, String strName)
    {
	Attribute Attr = getAttrNoCase(RootNode, strName, false);
	if(Attr != null)
	    return Attr.getValue().length() > 0;
	return false;
    }
    /**
     * 获取指定名称的属性值，如果指定属性不存在则不会产生该属性
     *
     * @param RootNode 要获取属性的XML节点
     * @param strName 属性名称
     * @param strDefaultValue 属性不存在时返回的值
     * @return 属性存在则返回属性值(可能为空串)，否则返回strDefaultValue
     */
    public static String getAttrAsString(Element RootNode, String strName, String strDefaultValue)
    {
	// The default is used only when the attribute is missing. A present but empty attribute
	// returns "", not strDefaultValue.
	Attribute Attr = getAttr(RootNode, strName, false);
	if(Attr != null)
	    return Attr.getValue();
	return strDefaultValue;
    }
    public static String getAttrAsStringNoCase(Element RootNode, String strName, String strDefaultValue)
    {
	Attribute Attr = getAttrNoCase(RootNode, strName, false);
	if(Attr != null)
	    return Attr.getValue();
	return strDefaultValue;
    }
    public static StringCollection getAttrAsStringColl(Element RootNode, String strName, String strDefaultValue)
    {
	try
	{
	    // The default goes through the same string conversion as a stored value. If converting the
	    // stored value throws, the default is converted instead, and an exception from that second
	    // conversion reaches the caller.
	    return ConvertUtil.toStringColl(getAttrAsString(RootNode, strName, strDefaultValue));
	}
	catch(Exception e){return ConvertUtil.toStringColl(strDefaultValue);}
    }
    public static XHashtable getAttrAsHashtable(Element RootNode, String strName, String strDefaultValue)
    {
	try
	{
	    return ConvertUtil.toHashtable(getAttrAsString(RootNode, strName, strDefaultValue));
	}
	catch(Exception e){return ConvertUtil.toHashtable(strDefaultValue);}
    }
    public static xos.lang.XSortedHash getAttrAsSortedHash(Element RootNode, String strName, String strDefaultValue)
    {
	try
	{
	    return ConvertUtil.toSortedHash(getAttrAsString(RootNode, strName, strDefaultValue));
	}
	catch(Exception e){return ConvertUtil.toSortedHash(strDefaultValue);}
    }
    public static xos.lang.XListHash getAttrAsListHash(Element RootNode, String strName, String strDefaultValue)
    {
	try
	{
	    return ConvertUtil.toListHash(getAttrAsString(RootNode, strName, strDefaultValue));
	}
	catch(Exception e){return ConvertUtil.toListHash(strDefaultValue);}
    }
    public static int getAttrAsInt(Element RootNode, String strName, int nDefaultValue)
    {
	try
	{
	    // The default is turned into a string, so a missing attribute converts back to
	    // nDefaultValue. Any exception from converting a stored value also returns nDefaultValue.
	    return ConvertUtil.toInt(getAttrAsString(RootNode, strName, ConvertUtil.toString(nDefaultValue)));
	}
	catch(Exception e){return nDefaultValue;}
    }
    public static long getAttrAsLong(Element RootNode, String strName, long lDefaultValue)
    {
	try
	{
	    return ConvertUtil.toLong(getAttrAsString(RootNode, strName, ConvertUtil.toString(lDefaultValue)));
	}
	catch(Exception e){return lDefaultValue;}
    }
    public static float getAttrAsFloat(Element RootNode, String strName, float fDefaultValue)
    {
	try
	{
	    return ConvertUtil.toFloat(getAttrAsString(RootNode, strName, ConvertUtil.toString(fDefaultValue)));
	}
	catch(Exception e){return fDefaultValue;}
    }
    public static double getAttrAsDouble(Element RootNode, String strName, double dDefaultValue)
    {
	try
	{
	    return ConvertUtil.toDouble(getAttrAsString(RootNode, strName, ConvertUtil.toString(dDefaultValue)));
	}
	catch(Exception e){return dDefaultValue;}
    }
    public static boolean getAttrAsBool(Element RootNode, String strName, boolean bDefaultValue)
    {
	try
	{
	    return ConvertUtil.toBoolean(getAttrAsString(RootNode, strName, ConvertUtil.toString(bDefaultValue)));
	}
	catch(Exception e){return bDefaultValue;}
    }
    public static DateTime getAttrAsDateTime(Element RootNode, String strName, DateTime dtDefaultValue)
    {
	try
	{
	    // The default date is rendered with dateTimeToString, so a missing attribute round-trips
	    // through toDateTime, and a conversion failure returns dtDefaultValue itself.
	    return ConvertUtil.toDateTime(getAttrAsString(RootNode, strName, ConvertUtil.dateTimeToString(dtDefaultValue)));
	}
	catch(Exception e){return dtDefaultValue;}
    }
    /**
     * 如果属性存在才会移除，不会影响子属性
     * @param strName
     * @return true-移除成功
     */
    public static boolean removeAttr(Element RootNode, String strName)
    {
	if(RootNode == null||strName == null) return false;
	boolean bRet = false;
	try
	{
	    // The name is trimmed, but matching is exact and case-sensitive; the result is whatever
	    // dom4j's remove reports.
	    Attribute Attr = RootNode.attribute(strName.trim());
	    if(Attr != null) bRet = RootNode.remove(Attr);
	}
	catch(Exception e){bRet = false;}
	return bRet;
    }
    /**
     * 移除所有属性，不会影响子属性
     */
    public static void removeAllAttr(Element RootNode)
    {
	if(RootNode == null) return;
	try
	{
	    List attrs = RootNode.attributes();
	    // dom4j's attributes() list is backed by the element, so clearing it removes the
	    // attributes from the element itself.
	    attrs.clear();
	}
	catch(Exception e){}
    }
    /**
     * 若源节点及目标节点之一为空则返回false
     * @param sourNode，为空将返回false
     * @param desNode，为空将返回false
     * @descript 会删除desNode下的所有属性，然后逐个拷贝sourNode的属性值
     * @return true-成功
     */
    public static boolean copyAttr(Element sourNode, Element desNode)
    {
	if(sourNode == null||desNode == null)return false;
	try
	{
	    // The destination is cleared first, so afterwards it holds exactly the source's
	    // attributes, not a merge of both.
	    removeAllAttr(desNode);
	}
	catch(Exception e){return false;}
	
	boolean bRet = true;
	try
	{
	    List lstAttr = sourNode.attributes();
	    if(lstAttr != null)
	    {
		for(int n=0, nc=lstAttr.size(); n<nc; n++)
		{
		    Attribute attr = (Attribute)(lstAttr.get(n));
		    desNode.addAttribute(attr.getName(), attr.getValue());
		}
	    }
	}
	catch(Exception e){bRet = false;}
	return bRet;
    }
    /**
     * 转换节点属性表(key-属性名，value-属性值)为dom4j标准节点属性表
     * @param sourHas源属性表
     * @param desNode目标节点
     * @return true-成功
     */
    public static boolean hashToAttr(XHashBase sourHas, Element desNode)
    {
	boolean bRet = false;
	try
	{
	    if(sourHas == null||desNode == null)return bRet;
	    // Existing attributes are dropped first. Entries then go through setAttr without bCreate,
	    // so an entry whose value is "" or null adds no attribute.
	    removeAllAttr(desNode);
	    for(Iterator i = sourHas.entrySet().iterator(); i.hasNext();)
	    {
		Map.Entry item = (Map.Entry)i.next();
		// Keys and values are cast to String; a non-string entry throws, which yields false after
		// the destination has already been cleared and partly filled.
		String name = (String)item.getKey();
		String value = (String)item.getValue();
		setAttr(desNode, name, value);
	    }
	    bRet = true;
	}
	catch(Exception e){bRet = false;}
	return bRet;
    }
    /**
     * 转换节点标准属性表为key-value型
     * @param node 源节点
     * @return 属性表，node为空时返回null
     */
    public static XHashtable attrToHash(Element node)
    {
	XHashtable desHas = null;
	if(node == null)return desHas;
	// An element without attributes gives an empty table; null is returned only for a null node.
	desHas = new XHashtable();
	List attrs = node.attributes();
	if(attrs != null)
	{
	    Attribute attr;
	    for(int n=0, nc = attrs.size(); n<nc; n++)
	    {
		attr = (Attribute)attrs.get(n);
		desHas.put(attr.getName(), attr.getValue());
	    }
	}
	return desHas;
    }
    public static int getChildNodeCount(Element xmlNode, String strTagName)
    {
	if(xmlNode == null) return 0;
	int nRet = 0;
	try
	{
	    // strTagName is evaluated as an XPath expression relative to xmlNode, so "item" counts
	    // direct children named item. An invalid expression counts as 0.
	    List lst = xmlNode.selectNodes(strTagName);
	    if(lst != null)
		nRet = lst.size();
	    else;
	}
	catch(Exception e){nRet = 0;}
	return nRet;
    }
    public static int getChildNodeCount(Element xmlNode)
    {
	if(xmlNode == null) return 0;
	int nRet = 0;
	try
	{
	    // Only direct element children are counted; text, comments and deeper descendants are left
	    // out.
	    List lst = xmlNode.elements();
	    if(lst != null)
		nRet = lst.size();
	    else;
	}
	catch(Exception e){nRet = 0;}
	return nRet;
    }
    public static int getChildNodeCount(Document xmlDoc)
    {
	return (xmlDoc != null) ? getChildNodeCount(xmlDoc.getRootElement()) : 0;
    }
    public static int getChildNodeCount(Document xmlDoc, String strTagName)
    {
	return (xmlDoc != null) ? getChildNodeCount(xmlDoc.getRootElement(), strTagName) : 0;
    }
    
    public static Element appendNode(Element RootNode, String strTagName)
    {
	if(RootNode == null||strTagName == null||strTagName.length()==0) return null;
	try
	{
	    // addElement creates the element and attaches it as the last child.
	    return RootNode.addElement(strTagName);
	}
	catch(Exception e){return null;}
    }
    public static Element appendNode(Document xmlDoc, String strTagName)
    {
	return (xmlDoc != null) ? appendNode(xmlDoc.getRootElement(), strTagName) : null;
    }
    public static Element appendNode(Element desNode, Element valueNode, boolean bChildAll)
    {
	// Creates a same-named child of desNode and copies valueNode's attributes onto it. With
	// bChildAll, child elements are copied recursively; text content is not carried over at any
	// level.
	if(valueNode == null||desNode == null||valueNode.getNodeType()!=Node.ELEMENT_NODE) return null;
	try
	{
	    String name = valueNode.getName();
	    Element newNode = desNode.addElement(name);
	    copyAttr(valueNode, newNode);
	    if(bChildAll)
	    {
		List lst = valueNode.elements();
		for(Iterator i = lst.iterator(); i.hasNext();)
		{
		    appendNode(newNode, (Element)i.next(), bChildAll);
		}
	    }
	    return newNode;
	}
	catch(Exception e){return null;}
    }
    public static Element appendNode(Document xmlDoc, Element valueNode, boolean bChildAll)
    {
	return (xmlDoc != null && valueNode != null) ? appendNode(xmlDoc.getRootElement(), valueNode, bChildAll) : null;
    }
    /**
     * 移动节点位置
     * @param xmlNode
     * @param bUp true-上移；false-下移
     * @return 始终返回false
     */
    public static boolean moveSibling(Element xmlNode, boolean bUp)
    {
	return false;
    }
    /**
     * 从xmlNode节点树移除指定节点
     * @param xmlNode需要移除的节点
     * @return true-移除成功
     */
    public static boolean removeNode(Element xmlNode)
    {
	if(xmlNode == null) return false;
	boolean bRet = false;
	try
	{
	    // An element without a parent, such as a document's root element, makes this return false.
	    Element parentNode = xmlNode.getParent();
	    if(parentNode != null) 
		bRet = parentNode.remove(xmlNode);
	}
	catch(Exception e){bRet = false;}
	return bRet;
    }
    /**
     * 从xmlNode节点移除所有子节点
     * @param xmlNode
     */
    public static void removeAllChildNode(Element xmlNode)
    {
	if(xmlNode == null) return;
	try
	{
	    List childs = xmlNode.elements();
	    for(int n = 0; n<childs.size();)
	    {
		Element child = (Element)childs.get(n++);
		xmlNode.remove(child);
	    }
	}
	catch(Exception e){}
    }
    public static void removeAllChildNode(Element xmlNode, String strTagName)
    {
	if(xmlNode == null||strTagName == null) return;
	try
	{
	    // The XPath is evaluated relative to xmlNode, so remove only detaches selected nodes that
	    // are direct children of xmlNode; a non-element selection throws on the cast, and the
	    // catch ends the loop.
	    List childs = xmlNode.selectNodes(strTagName);
	    if(childs != null)
		for(int n = 0, nl = childs.size(); n<nl;)
		{
		    Element child = (Element)childs.get(n++);
		    xmlNode.remove(child);
		}
	}
	catch(Exception e){}
    }
    /**拷贝源节点标准子节点
     * @param sourNode，空将返回false
     * @param desNode，空将返回false
     * @param bChildAll true-拷贝所有子节点
     * desNode原有子节点都将被移除
     * @return true-拷贝成功
     */
    public static boolean copyChildNode(Element sourNode, Element desNode, boolean bChildAll)
    {
	if(sourNode == null||desNode == null) return false;
	try
	{
	    // Existing child elements of desNode are removed first, so the copy replaces them.
	    removeAllChildNode(desNode);
	    List childs = sourNode.elements();
	    for(int n = 0, nl = childs.size(); n<nl; n++)
	    {
		Element child = (Element)childs.get(n);
		if(child.getNodeType()==Node.ELEMENT_NODE)
		{
		    String name = child.getName();
		    Element newNode = desNode.addElement(name);
		    copyAttr(child, newNode);
		    // Text is set before the recursive call. That call only clears child elements, so the
		    // text survives, and it ends up ahead of the copied children.
		    newNode.setText(child.getText());
		    if(bChildAll) copyChildNode(child, newNode, bChildAll);
		}
	    }
	}
	catch(Exception e){return false;}
	return true;
    }
    /**
     * 获取所有或指定节点的属性值
     * @param xmlDoc需要获取属性值的文档
     * @param strTagName默认为null，此时获取所有节点的属性值，否则只获取该名称的节点
     * @param strAttribName需要查找的属性名称
     * @param bOrderBy 未使用
     * @param bChildAll
     * @return 
     */
    public static StringCollection enumNodeAttrValue(Document xmlDoc, String strTagName, String strAttribName, boolean bOrderBy, boolean bChildAll)
    {
	// A null document gives an empty collection, while the Element overload gives null for a null
	// node.
	return (xmlDoc != null) ? enumNodeAttrValue(xmlDoc.getRootElement(), strTagName, strAttribName, bOrderBy, bChildAll) : new StringCollection();
    }
    /**
     * 获取所有或指定节点的属性值(不含重复值)
     * @param xmlNode需要获取属性值的节点
     * @param strTagName默认为null，此时获取所有节点的属性值，否则只获取该名称的节点
     * @param strAttribName需要查找的属性名称
     * @param bOrderBy 未使用
     * @param bChildAll
     * @return 属性值集合，xmlNode为空时返回null
     */
    public static StringCollection enumNodeAttrValue(Element xmlNode, String strTagName, String strAttribName, boolean bOrderBy, boolean bChildAll)
    {
	if(xmlNode == null) return null;
	StringCollection sc = new StringCollection();
	collectAttrValues(xmlNode, strTagName, strAttribName, bChildAll, sc);
	return sc;
    }
    /**
     * Adds values of strAttribName from xmlNode's child elements to strArr in document order,
     * skipping empty values and values already collected. With bChildAll it recurses only into
     * children that did not match, so descendants of a matching element are not searched.
     */
    private static void collectAttrValues(Element xmlNode, String strTagName, String strAttribName, boolean bChildAll, StringCollection strArr)
    {
	if(xmlNode == null||strAttribName == null||strArr == null) return;
	strAttribName = strAttribName.trim();
	List lst = xmlNode.elements();
	for(Iterator i = lst.iterator(); i.hasNext();)
	{
	    Element node = (Element)i.next();
	    // When strTagName is null every child element matches, so no recursion takes place;
	    // otherwise a child matches only when its name equals strTagName exactly.
	    if((node.getNodeType()==Node.ELEMENT_NODE&&strTagName==null)||strTagName.equals(node.getName()))
	    {
		Attribute Attr = getAttr(node, strAttribName, false);
		if(Attr != null && Attr.getValue() != null && Attr.getValue().length() > 0)
			if(!strArr.contains(Attr.getValue()))strArr.add(Attr.getValue());
	    }
	    else if(bChildAll&&node.getNodeType() == Node.ELEMENT_NODE)
	    {
		collectAttrValues(node, strTagName, strAttribName, bChildAll, strArr);
	    }
	}
    }
    /**
     * 按路径逐层查找节点
     * @param xmlDoc要查找节点的文档
     * @param strPath节点路径
     * @param bCreate true-若找不到节点,则按路径创建节点
     * @return 返回找到或创建的节点，失败返回空
     */
    public static Element findNode(Document xmlDoc, String strPath, boolean bCreate)
    {
	return findNode(xmlDoc, strPath, null, bCreate);
    }
    /**
     * 按路径逐层查找节点，可按strKey匹配各层节点属性
     * @param xmlDoc要查找节点的文档
     * @param strPath节点路径
     * @param strKey各层节点的属性条件，可为null
     * @param bCreate true-若找不到节点,则按路径创建节点,若有属性也将一并被创建
     * @return 返回找到或创建的节点，失败返回空
     */
    public static Element findNode(Document xmlDoc, String strPath, String strKey, boolean bCreate)
    {
	return (xmlDoc != null && xmlDoc.getRootElement() != null) ? findNode(xmlDoc.getRootElement(), strPath, strKey, bCreate) : null;
    }
    /**
     * 按路径逐层查找节点
     * @param RootNode查找的起始节点
     * @param strPath节点路径
     * @param bCreate true-若找不到节点,则按路径创建节点
     * @return 返回找到或创建的节点，失败返回空
     */
    public static Element findNode(Element RootNode, String strPath, boolean bCreate)
    {
	return findNode(RootNode, strPath, null, bCreate);
    }
    /**
     * 按路径逐层查找节点，可按strKey匹配各层节点属性
     * @param RootNode查找的起始节点
     * @param strPath节点路径
     * @param strKey各层节点的属性条件，层次数必须与strPath相同，可为null，格式错误返回空
     * @param bCreate true-若找不到节点,则按路径创建节点,若有属性也将一并被创建
     * @return 返回找到或创建的节点，失败返回空；strPath为空串时返回RootNode
     */
    public static Element findNode(Element RootNode, String strPath, String strKey, boolean bCreate)
    {
	if(RootNode == null||strPath == null) return null;
	strPath = StringUtil.trim(strPath.trim(), "");
	// An empty path after trimming selects the starting node itself.
	if(strPath.length()==0) return RootNode;
	// The path is split into one entry per level, and each entry is evaluated as an XPath
	// expression relative to the node found at the previous level.
	StringCollection strColPath = ConvertUtil.toStringColl(strPath, "");
	StringCollection strColKey = null, strAttribName, strAttribValue;
	if(strKey != null)
	{
	    strColKey = ConvertUtil.toStringColl(StringUtil.trim(strKey.trim(), ""));
	    // Key groups must pair one-to-one with path levels: a three-level path with two key groups
	    // returns null before any lookup.
	    if(strColKey.size()!=strColPath.size()) return null;
	}
	Element nodeCacha = RootNode;
	Element retNode = null;
	for(int n=0, nc=strColPath.size(); n<nc; n++)
	{
	    boolean bFind = false;
	    strAttribName = null;
	    strAttribValue = null;
	    if(strColKey != null)
	    {
		strAttribName = new StringCollection();
		strAttribValue = new StringCollection();
		// The key for this level is split into conditions, and each condition into exactly a name
		// and a value. The value must be wrapped in double quotes, which are stripped, so a value
		// written as "42" in quotes is matched as 42. Any malformed condition makes the whole call
		// return null.
		StringCollection tmp = ConvertUtil.toStringColl(StringUtil.trim(strColKey.get(n).trim(), ClientBase.ALLATORIxDEMO("")), xos.lang.XArrayList.ALLATORIxDEMO(""));
		for(Iterator i=tmp.iterator(); i.hasNext();)
		{
		    String str = (String)i.next();
		    str = str.trim();
		    tmp = ConvertUtil.toStringColl(str, ClientBase.ALLATORIxDEMO(""));
		    if(tmp.size()!=2) return null;
		    strAttribName.add(tmp.get(0).trim());
		    str = tmp.get(1).trim();
		    if(str.length()<2) return null;
		    if(str.charAt(0)!='"'||str.charAt(str.length()-1)!='"') return null;
		    strAttribValue.add(StringUtil.substr(str, 1, str.length()-2));
		}
	    }
	    String strNodeName = strColPath.get(n).trim();
	    // The first selected element whose listed attributes all equal the expected values becomes
	    // the current node; without keys, the first selected element is taken.
	    List nodes = nodeCacha.selectNodes(strNodeName);
	    for(Iterator i=nodes.iterator(); i.hasNext();)
	    {
		Element node = (Element)i.next();
		boolean attrEqu = true;
		if(strColKey == null)
	        {
		    bFind = true;
		    nodeCacha = node;
		    break;
		}
		else for(int x=0, y = strAttribName.size(); x<y; x++)
		{
		    boolean bEqual;
		    try
		    {
			// A missing attribute gives a null value, so the call throws; the catch treats that as
			// a mismatch instead of failing the search.
			bEqual = node.attributeValue(strAttribName.get(x)).equals(strAttribValue.get(x));
		    }
		    catch(Exception e)
		    {
			attrEqu = false;
			break;
		    }
		    if(!bEqual)
		    {
			attrEqu = false;
			break;
		    }
		}
		if(attrEqu) 
		{
		    nodeCacha = node;
		    bFind = true;
		    break;
		}
	    }
	    // When nothing matches, bCreate decides: a new element named by the level entry is
	    // appended and given the condition attributes, or else null is returned.
	    if(!bFind)
		if(bCreate)//创建节点
		{
		    Element newNode = appendNode(nodeCacha, strNodeName);
		    if(newNode != null)
		    {
			if(strColKey != null) 
			    for(int x=0, y = strAttribName.size(); x<y; x++)
			    {
				// setAttr runs without bCreate, so a condition whose expected value is "" leaves
				// no attribute on the created element.
				try{setAttr(newNode, strAttribName.get(x), strAttribValue.get(x));}catch(Exception e){return null;}
			    }
			nodeCacha = newNode;
		    }
		    else return null;
		}
		else return null;
	    // retNode follows the current node, so after the last level it holds the deepest node
	    // found or created.
	    retNode = nodeCacha;
	}
	return retNode;
    }
    /**
     * 按属性值路径查找下级特定节点，如节点不存在则创建
     * @param xmlDoc要查找节点的文档
     * @param strParentNodePath父节点路径
     * @param strParentNodeKey父节点各层的属性条件
     * @param strNodeTag指定查找或创建的节点名
     * @param strAttribName指定查找或创建节点的特定属性名
     * @param strPath需要搜索的属性值序列，每个值对应一层节点
     * @param bCreate true-若找不到节点,则按路径创建节点,若有属性也将一并被创建
     * @return 返回找到的节点，否则返回空
     */
    public static Element findNodeByAttrPath(Document xmlDoc, String strParentNodePath, String strParentNodeKey, String strNodeTag, String strAttribName, String strPath, boolean bCreate)
    {
	return (xmlDoc != null && xmlDoc.getRootElement() != null) ? findNodeByAttrPath(xmlDoc.getRootElement(), strParentNodePath, strParentNodeKey, strNodeTag, strAttribName, strPath, bCreate) : null;
    }
    /**
     * 按属性值路径查找下级特定节点，如节点不存在则创建
     * @param xmlNode要查找节点的节点树
     * @param strParentNodePath父节点路径
     * @param strParentNodeKey父节点各层的属性条件
     * @param strNodeTag指定查找或创建的节点名
     * @param strAttribName指定查找或创建节点的特定属性名
     * @param strPath需要搜索的属性值序列，每个值对应一层节点，值不可为空
     * @param bCreate true-若找不到节点,则按路径创建节点,若有属性也将一并被创建
     * @return 返回找到的节点，否则返回空
     */
    public static Element findNodeByAttrPath(Element xmlNode, String strParentNodePath, String strParentNodeKey, String strNodeTag, String strAttribName, String strPath, boolean bCreate)
    {
	// A null strPath is treated as "", which adds no levels.
	if(strPath == null) strPath = "";
	else strPath = StringUtil.trim(strPath, "");
	if(xmlNode != null)
	{
	    StringCollection tmp = ConvertUtil.toStringColl(strPath);
	    StringBuilder pathFinded = new StringBuilder();
	    StringBuilder keyFinded = new StringBuilder();
	    // The parent path and parent key form the prefix; each value in strPath then adds one more
	    // level of strNodeTag, together with one condition pairing strAttribName with that value.
	    pathFinded.append(StringUtil.trimEnd(strParentNodePath, ""));
	    keyFinded.append(StringUtil.trimEnd(strParentNodeKey, ""));
	    for(Iterator<String> i = tmp.iterator(); i.hasNext();)
	    {
		String str = i.next();
		if(str.length()>0)
		{
		    pathFinded.append("" + strNodeTag);
		    keyFinded.append(String.format(ClientBase.ALLATORIxDEMO(""), strAttribName, str));
		}
		else return null;
	    }
	    // bCreate is passed on, so missing levels are created with the attribute set to the value
	    // being searched for.
	    return findNode(xmlNode, pathFinded.toString(), keyFinded.toString(), bCreate);
	}
	else return null;
    }
    /**
     * 按名称路径查找下级特定节点，如节点不存在则创建
     * @param xmlDoc要查找节点的文档
     * @param strParentNodePath父节点路径
     * @param strParentNodeKey父节点各层的属性条件
     * @param strNodeTag指定查找或创建的节点名
     * @param strPath需要搜索的名称序列
     * @param bCreate true-若找不到节点,则按路径创建节点,若有属性也将一并被创建
     * @return 返回找到的节点，否则返回空
     */
    public static Element findNodeForNamePath(Document xmlDoc, String strParentNodePath, String strParentNodeKey, String strNodeTag, String strPath, boolean bCreate)
    {
	// The attribute matched at each level is the string returned by ClientBase.ALLATORIxDEMO;
	// lookup and creation are otherwise those of findNodeByAttrPath.
	return (xmlDoc != null && xmlDoc.getRootElement() != null) ? findNodeByAttrPath(xmlDoc.getRootElement(), strParentNodePath, strParentNodeKey, strNodeTag, ClientBase.ALLATORIxDEMO(""), strPath, bCreate) : null;
    }
    /**
     * 按名称路径查找下级特定节点，如节点不存在则创建
     * @param xmlNode要查找节点的节点树
     * @param strParentNodePath父节点路径
     * @param strParentNodeKey父节点各层的属性条件
     * @param strNodeTag指定查找或创建的节点名
     * @param strPath需要搜索的名称序列
     * @param bCreate true-若找不到节点,则按路径创建节点,若有属性也将一并被创建
     * @return 返回找到的节点，否则返回空
     */
    public static Element findNodeForNamePath(Element xmlNode, String strParentNodePath, String strParentNodeKey, String strNodeTag, String strPath, boolean bCreate)
    {
	return findNodeByAttrPath(xmlNode, strParentNodePath, strParentNodeKey, strNodeTag, xos.lang.XArrayList.ALLATORIxDEMO(""), strPath, bCreate);
    }
    /**
     * 按ID路径查找下级特定节点，如节点不存在则创建
     * @param xmlDoc要查找节点的文档
     * @param strParentNodePath父节点路径
     * @param strParentNodeKey父节点各层的属性条件
     * @param strNodeTag指定查找或创建的节点名
     * @param strPath需要搜索的ID序列
     * @param bCreate true-若找不到节点,则按路径创建节点,若有属性也将一并被创建
     * @return 返回找到的节点，否则返回空
     */
    public static Element findNodeForIDPath(Document xmlDoc, String strParentNodePath, String strParentNodeKey, String strNodeTag, String strPath, boolean bCreate)
    {
	return (xmlDoc != null && xmlDoc.getRootElement() != null) ? findNodeByAttrPath(xmlDoc.getRootElement(), strParentNodePath, strParentNodeKey, strNodeTag, ClientBase.ALLATORIxDEMO(""), strPath, bCreate) : null;
    }
    /**
     * 按ID路径查找下级特定节点，如节点不存在则创建
     * @param xmlNode要查找节点的节点树
     * @param strParentNodePath父节点路径
     * @param strParentNodeKey父节点各层的属性条件
     * @param strNodeTag指定查找或创建的节点名
     * @param strPath需要搜索的ID序列
     * @param bCreate true-若找不到节点,则按路径创建节点,若有属性也将一并被创建
     * @return 返回找到的节点，否则返回空
     */
    public static Element findNodeForIDPath(Element xmlNode, String strParentNodePath, String strParentNodeKey, String strNodeTag, String strPath, boolean bCreate)
    {
	return findNodeByAttrPath(xmlNode, strParentNodePath, strParentNodeKey, strNodeTag, xos.lang.XArrayList.ALLATORIxDEMO(""), strPath, bCreate);
    }
    /**
     * Adds four attributes to pNode, each named by a fixed prefix followed by a randomGuidString
     * and valued by another randomGuidString. If pNode has a parent, it then finds or creates up
     * to four more elements under that parent and sets their text to random strings.
     */
    public static void appendDisturbAttr(Element pNode)
    {
	if(pNode!=null)
	{
	    String strName,strValue;
	    strName = new StringBuilder(xos.lang.XArrayList.ALLATORIxDEMO("")).append(randomGuidString()).toString();
	    strValue = randomGuidString();
	    // setAttr is called without bCreate, so when randomGuidString returns "" (one chance in
	    // eight) this attribute is skipped. A name that repeats overwrites the earlier value.
	    setAttr(pNode, strName, strValue);
	    strName = new StringBuilder(ClientBase.ALLATORIxDEMO("")).append(randomGuidString()).toString();
	    strValue = randomGuidString();
	    setAttr(pNode, strName, strValue);
	    strName = new StringBuilder(xos.lang.XArrayList.ALLATORIxDEMO("")).append(randomGuidString()).toString();
	    strValue = randomGuidString();
	    setAttr(pNode, strName, strValue);
	    strName = new StringBuilder(ClientBase.ALLATORIxDEMO("")).append(randomGuidString()).toString();
	    strValue = randomGuidString();
	    setAttr(pNode, strName, strValue);
	    Element obj = null;
	    //link dis0
	    if(pNode.getParent() != null)
	    {
		strName = new StringBuilder(xos.lang.XArrayList.ALLATORIxDEMO("")).append(randomGuidString()).toString();
		strValue = randomGuidString();
		// findNode with bCreate either returns an existing element reached by this name or appends
		// a new one, and the random text then replaces its text.
		obj = findNode(pNode.getParent(), strName, true);
		if(obj != null)
		    obj.setText(strValue);
	    }
	    //link dis0 end
	    //link dis1
	    if(pNode.getParent() != null)
	    {
		strName = new StringBuilder(ClientBase.ALLATORIxDEMO("")).append(randomGuidString()).toString();
		strValue = randomGuidString();
		obj = findNode(pNode.getParent(), strName, true);
		if(obj != null)
		    obj.setText(strValue);
	    }
	    //link dis1 end
	    //link dis2
	    if(pNode.getParent() != null)
	    {
		strName = new StringBuilder(xos.lang.XArrayList.ALLATORIxDEMO("")).append(randomGuidString()).toString();
		strValue = randomGuidString();
		obj = findNode(pNode.getParent(), strName, true);
		if(obj != null)
		    obj.setText(strValue);
	    }
	    //link dis2 end
	    //link dis3
	    if(pNode.getParent() != null)
	    {
		strName = new StringBuilder(ClientBase.ALLATORIxDEMO("")).append(randomGuidString()).toString();
		strValue = randomGuidString();
		obj = findNode(pNode.getParent(), strName, true);
		if(obj != null)
		    obj.setText(strValue);
	    }
	    //link dis3 end
	}
    }
    /**
     * @param strTagName节点标志
     * @param strXPathWhere查找条件，可为null
     * @param bChildAll寻找所有子节点
     * @return 找到的第一个节点，否则返回null
     */
    public static Element findNodeForXPath(Document xmlDoc, String strTagName, String strXPathWhere, boolean bChildAll)
    {
	// Delegates to the Element overload using the document's root element.
	return findNodeForXPath(xmlDoc.getRootElement(), strTagName, strXPathWhere, bChildAll);
    }
    /**
     * 
     * @param strTagName节点标志
     * @param strXPathWhere查找条件，可为null
     * @param bChildAll寻找所有子节点
     * @return 找到的第一个节点，否则返回null
     */
    public static Element findNodeForXPath(Element RootNode, String strTagName, String strXPathWhere, boolean bChildAll)
    {
	Element node = null;
	if(RootNode != null&&strTagName != null)
	{
	    String strPath = null;
	    // bChildAll chooses between two format templates, filled with the tag name. A non-null
	    // condition is merged in through a third template, and selectSingleNode then returns the
	    // first match in document order, or null when none matches.
	    if(bChildAll)
		strPath = String.format(xos.lang.XArrayList.ALLATORIxDEMO(""), strTagName);
	    else 
		strPath = String.format(ClientBase.ALLATORIxDEMO(""), strTagName);
	    
	    if(strXPathWhere != null)
	    {
		strPath = String.format(xos.lang.XArrayList.ALLATORIxDEMO(""), strPath, strXPathWhere);
	    }
	    node = (Element)RootNode.selectSingleNode(strPath);
	}
	return node;
    }
    /**
     * 生成由0至7个随机guid连接而成的字符串
     * @return 
     */
    private static String randomGuidString()
    {
	// nextInt(8) gives a count from 0 to 7 inclusive, so the result is "" when it is 0, and
	// otherwise that many Util.newGuid32StrID values joined together with no separator.
	String strRet = "";
	// A new Random is created on every call; results are not reproducible and share no seed state
	// between calls.
	Random random = new Random();
	int len = random.nextInt(8);
	
	for(int n=0; n<len; n++)
	{
	    String guid = Util.newGuid32StrID();
	    strRet += guid;
	}
	return strRet;
    }
}
