package xos;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.json.JsonValue;
import xos.script.ScriptCache;

public final class JsonUtil {
 /**
   * 解析XML字符串成为JSON对象,String
   * @param strXML XML字符串
   * @return JSON对象,失败返回null
   */
  public static JsonValue xmlToJsonValue(String strXML)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseXML(strXML) ? jVal : null;
  }

  /**
   * 解析XML对象为JSON对象
   * @param xmlNode XML对象
   * @return JSON对象,失败返回null
   */
  public static JsonValue xmlToJsonValue(Element xmlNode)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseXML(xmlNode) ? jVal : null;
  }

  /**
   * 解析XML对象为JSON对象
   * @param xmlDoc本文档XML对象
   * @return JSON对象,失败返回null
   */
  public static JsonValue xmlToJsonValue(Document xmlDoc)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseXML(xmlDoc) ? jVal : null;
  }

  /**
   * 从XML字符串解析转为指定对象,String
   * @param strXML XML字符串
   * @param objType 返回对象类型
   * @return OBJ对象,Object,失败返回null 
   * @see #jsonToObject(JsonValue,Class)
   */
  public static Object xmlToObject(String strXML,Class<?> objType)
  {
    Document xmlDoc = XmlUtil.loadXMLString(strXML);
    return (xmlDoc != null) ? xmlToObject(xmlDoc.getRootElement(),objType) : null;
  }

  /**
   * 从XML对象转为obj对象
   * @param xmlNode XML节点
   * @param objType 返回对象类型
   * @return Object对象,失败返回null
   * @see #jsonToObject(JsonValue,Class)
   */
  public static Object xmlToObject(Element xmlNode,Class<?> objType)
  {
    if (xmlNode == null) return null;
    Object objRet = null;
    JsonValue jVal = new JsonValue();
    if (jVal.parseXML(xmlNode))
      objRet = jVal.toOBJ(objType,null);
    return objRet;
  }

  /**
   * 从本文档XML对象转为obj对象
   * @param xmlDoc XML本文档对象
   * @param objType 返回对象类型
   * @return Object对象,失败返回null
   * @see #jsonToObject(JsonValue,Class)
   */
  public static Object xmlToObject(Document xmlDoc,Class<?> objType)
  {
    Object objRet = null;
    if (xmlDoc != null)
      objRet = xmlToObject(xmlDoc.getRootElement(),objType);
    return objRet;
  }

  /**
   * 根据OBJ对象生成JsonValue对象,通过jsonToXMLNodeXxxx或者jsonToXMLAttrXxxx函数转换为xml
   * @param objOBJ OBJ对象
   * @return JSON对象,失败返回null
   * @see #jsonToXMLNodeDoc(JsonValue,String)
   * @see #jsonToXMLNodeString(JsonValue,String)
   * @see #jsonToXMLAttrDoc(JsonValue,String)
   * @see #jsonToXMLAttrString(JsonValue,String)
   */
  public static JsonValue objToJsonValue(Object objOBJ)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseOBJ(objOBJ) ? jVal : null;
  }

  /**
   * 根据JSON字符串生成JsonValue对象,通过jsonToXMLNodeXxxx或者jsonToXMLAttrXxxx函数转换为xml
   * @param strJSON JSON字符串
   * @return JSON对象,失败返回null
   * @see #jsonToXMLNodeDoc(JsonValue,String)
   * @see #jsonToXMLNodeString(JsonValue,String)
   * @see #jsonToXMLAttrDoc(JsonValue,String)
   * @see #jsonToXMLAttrString(JsonValue,String)
   */
  public static JsonValue objToJsonValue(String strJSON)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseJSON(strJSON) ? jVal : null;
  }

  /**
   * JsonValue对象转为obj对象
   * @param jVal JSON对象
   * @param objClass 目标类型
   * @return 返回目标类型对象,失败返回null
   */
  public static Object jsonToObject(JsonValue jVal,Class<?> objClass)
  {
    Object objRet = null;
    if (jVal != null)
      objRet = jVal.toOBJ(objClass,null);
    return objRet;
  }

  /**
   * JSON字符串转为obj对象
   * @param strJSON JSON字符串
   * @param objClass 目标类型
   * @return 返回目标类型对象,失败返回null
   */
  public static Object jsonToObject(String strJSON,Class<?> objClass)
  {
    if (objClass == String.class && !strJSON.startsWith(ScriptCache.decodeString("")))
      return strJSON;
    JsonValue jVal = new JsonValue();
    return jVal.parseJSON(strJSON) ? jVal.toOBJ(objClass,null) : null;
  }

  /**
   * JsonValue转为xml字符串,属性形式
   * @param jVal JSON对象
   * @param root根节点值
   * @return XML字符串
   */
  public static String jsonToXMLAttrString(JsonValue jVal,String root)
  {
    String strRet = null;
    if (jVal != null)
      strRet = jVal.toXMLAttrString(root);
    return strRet;
  }

  /**
   * JsonValue转为xml对象,节点形式
   * @param jVal JSON对象
   * @param root根节点值
   * @return Document本文档XML对象
   */
  public static Document jsonToXMLNodeDoc(JsonValue jVal,String root)
  {
    Document docRet = null;
    if (jVal != null)
      docRet = jVal.toXMLNodeDoc(root);
    return docRet;
  }

  /**
   * JsonValue转为xml字符串,节点形式
   * @param jVal JSON对象
   * @param root根节点值
   * @return String
   */
  public static String jsonToXMLNodeString(JsonValue jVal,String root)
  {
    String strRet = null;
    if (jVal != null)
      strRet = jVal.toXMLNodeString(root);
    return strRet;
  }

  /**
   * JsonValue转为xml对象,属性形式
   * @param jVal JSON对象
   * @param root根节点值
   * @return Document本文档XML对象
   */
  public static Document jsonToXMLAttrDoc(JsonValue jVal,String root)
  {
    Document docRet = null;
    if (jVal != null)
      docRet = jVal.toXMLAttrDoc(root);
    return docRet;
  }

  /**
   * 转为xml,属性形式
   * @param strJSON JSON字符串
   * @param root根节点值
   * @return Document本文档XML对象,失败返回null
   */
  public static Document objToXMLAttrDoc(String strJSON,String root)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseJSON(strJSON) ? jVal.toXMLAttrDoc(root) : null;
  }

  /**
   * 转为xml,节点形式
   * @param strJSON JSON字符串
   * @param root根节点值
   * @return Document本文档XML对象,失败返回null
   */
  public static Document objToXMLNodeDoc(String strJSON,String root)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseJSON(strJSON) ? jVal.toXMLNodeDoc(root) : null;
  }

  /**
   * "obj-->jsonValue-->xml"方式,属性形式
   * @param objOBJ OBJ对象
   * @param root根节点名称
   * @return Document本文档XML对象,失败返回null
   */
  public static Document objToXMLAttrDoc(Object objOBJ,String root)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseOBJ(objOBJ) ? jVal.toXMLAttrDoc(root) : null;
  }

  /**
   * "obj-->jsonValue-->xml"方式,节点形式
   * @param objOBJ OBJ对象
   * @param root根节点名称
   * @return Document本文档XML对象,失败返回null
   */
  public static Document objToXMLNodeDoc(Object objOBJ,String root)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseOBJ(objOBJ) ? jVal.toXMLNodeDoc(root) : null;
  }

  /**
   * 转为xml,属性形式
   * @param objOBJ OBJ对象
   * @param root根节点值
   * @return String字符串,失败返回null
   */
  public static String objToXMLAttrString(Object objOBJ,String root)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseOBJ(objOBJ) ? jVal.toXMLAttrString(root) : null;
  }

  /**
   * 转为xml,节点形式
   * @param objOBJ OBJ对象
   * @param root根节点值
   * @return String字符串,失败返回null
   */
  public static String objToXMLNodeString(Object objOBJ,String root)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseOBJ(objOBJ) ? jVal.toXMLNodeString(root) : null;
  }

  /**
   * 转为xml,属性形式
   * @param strJSON JSON字符串
   * @param root根节点值
   * @return String字符串,失败返回null
   */
  public static String objToXMLAttrString(String strJSON,String root)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseJSON(strJSON) ? jVal.toXMLAttrString(root) : null;
  }

  /**
   * 转为xml,节点形式
   * @param strJSON JSON字符串
   * @param root根节点值
   * @return String字符串,失败返回null
   */
  public static String objToXMLNodeString(String strJSON,String root)
  {
    JsonValue jVal = new JsonValue();
    return jVal.parseJSON(strJSON) ? jVal.toXMLNodeString(root) : null;
  }

  /**
   * XML转为Json字符串
   * @param xmlNode XML对象
   * @param indent格式化缩进量,-1:非格式化输出
   * @return String字符串,失败返回""
   */
  public static String xmlToJSONString(Element xmlNode,int indent)
  {
    JsonValue jVal = xmlToJsonValue(xmlNode);
    return jVal != null ? jVal.toJSONString(indent) : "";
  }

  /**
   * XML转为Json字符串
   * @param xmlNode XML对象
   * @return String字符串
   */
  public static String xmlToJSONString(Element xmlNode)
  {
    return xmlToJSONString(xmlNode,-1);
  }

  /**
   * XML转为Json字符串
   * @param xmlDoc XML本文档对象
   * @param indent格式化缩进量,-1:非格式化输出
   * @return String字符串,失败返回""
   */
  public static String xmlToJSONString(Document xmlDoc,int indent)
  {
    JsonValue jVal = xmlToJsonValue(xmlDoc);
    return jVal != null ? jVal.toJSONString(indent) : "";
  }

  /**
   * XML转为Json字符串
   * @param xmlDoc XML本文档对象
   * @return String字符串
   */
  public static String xmlToJSONString(Document xmlDoc)
  {
    return xmlToJSONString(xmlDoc,-1);
  }

  /**
   * OBJ对象转为Json字符串
   * @param jsonOBJ目标OBJ对象
   * @param indent格式化缩进量,-1:非格式化输出
   * @return String字符串,失败返回""
   * @see #objToXMLNodeString(String,String)
   */
  public static String objToJSONString(Object jsonOBJ,int indent)
  {
    JsonValue jVal = objToJsonValue(jsonOBJ);
    return jVal != null ? jVal.toJSONString(indent) : "";
  }

  /**
   * @param jsonOBJ目标OBJ对象
   * @return String字符串
   */
  public static String objToJSONString(Object jsonOBJ)
  {
    return objToJSONString(jsonOBJ,-1);
  }

  /**
   * 字符串还原,从末尾起奇偶位分别异或
   * @param s 编码后的字符串
   * @return 还原后的字符串
   */
  public static String decodeString(String s)
  {
    int len = s.length();
    char[] chars = new char[len];
    for (int i = len - 1; i >= 0; i -= 2)
    {
      chars[i] = (char) (s.charAt(i) ^ 0x1b);
      if (i - 1 < 0) break;
      chars[i - 1] = (char) (s.charAt(i - 1) ^ 0x3a);
    }
    return new String(chars);
  }

  public static String ALLATORIxDEMO(String s)
  {
    return s;
  }

  public static String decode(String s)
  {
    return s;
  }

  public static String xorChars(String s)
  {
    return s;
  }
}
