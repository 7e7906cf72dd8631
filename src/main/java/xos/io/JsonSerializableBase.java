/*
 * Gives subclasses a common way to read and write their state as dom4j XML and as xos JsonValue
 * trees. Subclasses supply clear(), getXMLTag() and four hooks (onReadXmlNode, onSaveXmlNode,
 * onReadJsonValue, onSaveJsonValue). The public parse and to methods wrap those hooks, and each
 * parse calls clear() before reading. The static helpers are meant for use inside the hooks, one
 * field at a time, and cover strings, string collections, maps and nested JsonSerializableBase
 * objects. A string field is written either as an attribute or as a child element, and getXmlValue
 * reads it back by looking for the attribute first.
 */
package xos.io;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

import xos.XmlUtil;
import xos.json.JsonArray;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.lang.XOSIResultCode;
import xos.lang.XSortedHash;
import xos.net.client.ClientBase;

/**
 * Cloneable and Serializable are declared here but no clone or serialization logic is shown;
 * subclasses carry all the state.
 */
public abstract class JsonSerializableBase 
        implements Cloneable, Serializable
{
    private static final long serialVersionUID = 4233020705141405696L;

    /**
     * Every parseXML and parseJSON overload calls this before the read hook, so it must reset all
     * fields that a read could fill; otherwise values from an earlier parse would survive.
     */
    public abstract void clear();

    /**
     * toXMLDoc uses the result as the root element name of the generated document.
     */
    public abstract String getXMLTag();

    // Replaces characters that are not allowed in XML with spaces
    private static String cleanInvalidChars(String strVal) {
        // A null input gives null back, so callers passing null to the plain (non node-text) path
        // get null, not an exception.
        if(strVal != null) {
            char[] valChars = strVal.toCharArray();
            
            // The array is edited in place and turned back into a String once, so the output
            // length always equals the input length.
            for(Integer i = 0, count = strVal.length(); i < count; i++) {
                if(valChars[i] > 0xfffd) valChars[i] = ' ';
                else if((valChars[i]<' '
                    )&&((valChars[i] != '\t'
                    )&(valChars[i] != '\r'
                    )&(valChars[i] != '\n'))  
                ) valChars[i] = ' ';
            }
            return new String(valChars);
        }
        return null;
    }

    public static String StrToXMLStr(String strVal, boolean bNodeText) {
        // The three replacements run only for text that will become element content; attribute
        // values skip them and go straight to character cleaning.
        if (bNodeText) {
        	strVal = strVal.replace(XOSIResultCode.ALLATORIxDEMO(""), ClientBase.ALLATORIxDEMO(""));
        	strVal = strVal.replace(XOSIResultCode.ALLATORIxDEMO(""), ClientBase.ALLATORIxDEMO(""));
            strVal = strVal.replace(XOSIResultCode.ALLATORIxDEMO(""), ClientBase.ALLATORIxDEMO(""));
        }
        return cleanInvalidChars(strVal);    	
    }

    /**
     * Returns its argument unchanged; every read helper below still routes element and attribute
     * text through it.
     */
    public static String XMLStrToStr(String strVal) {
        return strVal;
    }

    /**
     * Writes a container element named strAttrName, then one child per entry, named by
     * key.toString() and holding the cleaned value.toString(). Entries with a null key or null
     * value are skipped, and an empty map still produces an empty container element.
     */
    public static void setXmlValue(
        Element xmlNode, String strAttrName, Map <Object, Object> oDict) {
        if(xmlNode != null && oDict != null) {
            String strNodeName, strVal;
            Element childNode;
            Element mapNode = XmlUtil.appendNode(xmlNode, strAttrName);
            Iterator <Map.Entry <Object, Object>> iter = oDict.entrySet().iterator();
    
            while (iter.hasNext()) {
                Map.Entry <Object, Object> entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                if(key != null && val != null) {
                    strNodeName = key.toString();
                    childNode = XmlUtil.appendNode(mapNode, strNodeName);
                    strVal = val.toString();
                    strVal = StrToXMLStr(strVal, false);
                    childNode.setText(strVal);
                }
            }
        }
    }

    /**
     * With bExportSpaceAttr false, an empty string writes nothing; with it true, "" becomes an
     * empty attribute. A null node or null value always writes nothing.
     */
    public static void setXmlValue(
        Element xmlNode, String strAttrName, String strVal, boolean bExportSpaceAttr) {
        if(xmlNode != null && strVal != null) {
            if(bExportSpaceAttr||(strVal.length()>0)) {
                // A value containing the string from XOSIResultCode.ALLATORIxDEMO is written as
                // child element text with node-text conversion; any other value becomes an
                // attribute.
                if (strVal.indexOf(XOSIResultCode.ALLATORIxDEMO("")) < 0) {
                    strVal = StrToXMLStr(strVal, false);
                    xmlNode.addAttribute(strAttrName, strVal);
                }
                else {
                    strVal = StrToXMLStr(strVal, true);
                    Element nodeChild;
                    nodeChild = XmlUtil.appendNode(xmlNode, strAttrName);
                    nodeChild.setText(strVal);
                }
            }
        }
    }
    
    /**
     * Mirrors the string setXmlValue by checking for an attribute first and only then for a child
     * element of the same name. If neither exists, the default is returned; an attribute that
     * exists with value "" returns "", not the default.
     */
    public static String getXmlValue(Element xmlNode,
    	String strAttrName, String strDefaultVal) {
        String strVal = null;
        if(xmlNode!=null) {
            Attribute attr = xmlNode.attribute(strAttrName);
            if(attr != null) {
                strVal = attr.getValue();
            }
            else {
                Element nodeChild = xmlNode.element(strAttrName);
                if(nodeChild != null) {
                    strVal = nodeChild.getText();
                }
            }
        }
        if (strVal != null) strDefaultVal = XMLStrToStr(strVal);
        return strDefaultVal;
    }

    /**
     * Appends to retStrColl without clearing it and reads the text of every child element whatever
     * its name, so it pairs with the StringCollection setXmlValue.
     */
    public static void getXmlValueToStrColl(Element xmlNode,
    	String strAttrName, StringCollection retStrColl) {
        if(xmlNode != null && retStrColl != null) {
            Element mapNode = xmlNode.element(strAttrName);
    
            if (mapNode != null) {
                List <Element>list = mapNode.elements();
                Element element;
                for(Integer i=0,count = list.size();i<count;i++) {
                    element = list.get(i);
                    retStrColl.add(
                    	XMLStrToStr(element.getText())
                    );
                }
            }
        }
    }

    /**
     * Unlike parseXML, this does not call clear() on oObj first, so fields the node lacks keep
     * their current values.
     */
    public static void getXmlValueToObj(Element xmlNode,
    	String strAttrName, JsonSerializableBase oObj) {
        if(xmlNode != null&&oObj != null) {
            Element objNode = xmlNode.element(strAttrName);
            if(objNode != null) {
                oObj.onReadXmlNode(objNode);
            }
        }
    }

    /**
     * Each child element's name becomes the key and its text the value. Following the Map put
     * contract, a later child with a repeated name overwrites the earlier entry.
     */
    public static void getXmlValueToHas(Element xmlNode,
    	String strAttrName, Map <Object, Object> oDict) {
        if(xmlNode != null&&oDict != null) {
            Element mapNode = xmlNode.element(strAttrName);
            if (mapNode != null) {
                List <Element>list = mapNode.elements();
                Element element;
                String strKey;
                for(Integer i=0,count = list.size();i<count;i++) {
                    element = list.get(i);
                    strKey = element.getName();
                    oDict.put(strKey, XMLStrToStr(element.getText()));
                }
            }
        }
    }

    /**
     * Passes straight to JsonValue.getAttrValue; the default is handled there.
     */
    public static JsonValue getAttrValue(
    	JsonValue jVal, String strAttrName, Object oDefaultVal) {
        return jVal.getAttrValue(strAttrName,oDefaultVal);
    }

    /**
     * The first four branches compare the exact runtime class with ==, so a subclass of String,
     * JsonValue, StringCollection or the three hash types does not match them; only the
     * JsonSerializableBase branch uses isAssignableFrom. Any other object goes to the generic
     * setAttrValue at the end.
     */
    public static void setAttrValue(JsonValue jVal,
    	String strAttrName, Object oVal, boolean bExportSpaceAttr) {
        if(oVal != null){
            Class <?> oClass =  oVal.getClass();
            if(oClass == String.class) {
                if(bExportSpaceAttr||(((String)oVal).length()>0)) {
                    jVal.setAttrValue(strAttrName, oVal);
                }
            }
            else if(oClass == JsonValue.class) {
                // The JsonValue is attached by reference, so later changes to oVal show up in
                // jVal.
                jVal.setAttrValueByRef(strAttrName, (JsonValue)oVal);
            }
            else if(oClass == StringCollection.class) {
                JsonValue intolVal = new JsonValue();
                intolVal.setValue(new JsonArray());
                StringCollection strColl = (StringCollection)oVal;

                for(Integer i=0,count=strColl.size();i<count;i++) {
                    intolVal.appendArrItem(strColl.get(i));
                }
                jVal.setAttrValueByRef(strAttrName, intolVal);
            }
            else if(oClass==XHashtable.class || oClass==XListHash.class || oClass ==XSortedHash.class) {
                JsonValue intolVal = new JsonValue();
                intolVal.setValue(new JsonObject());
                Map <?,?>dict = (Map <?,?>)oVal;
                Iterator <?> iter = dict.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry <?,?> entry = (Map.Entry<?,?>)iter.next();
                    Object key = entry.getKey();
                    Object val = entry.getValue();
                    if(key != null && val != null) {
                        intolVal.setAttrValue(key.toString(), val);
                    }
                }
                jVal.setAttrValueByRef(strAttrName, intolVal);
            }
            else if(JsonSerializableBase.class.isAssignableFrom(oClass)) {
                JsonSerializableBase subObj = (JsonSerializableBase)oVal;
                // The nested object writes into the value that getAttrValue returns with the true
                // flag, rather than into a new JsonValue attached afterwards.
                JsonValue intolVal = jVal.getAttrValue(strAttrName, null,true);
                subObj.onSaveJsonValue(intolVal, bExportSpaceAttr);
            }
            else {
                jVal.setAttrValue(strAttrName, oVal);
            }
        }
        else if(bExportSpaceAttr) {
            jVal.setAttrValue(strAttrName, oVal);
        }
    }
    
    public static void getAttrValueToHas(JsonValue jVal,
    	String strAttrName, Map<Object, Object> oDict) {
        JsonValue oVal = jVal.getAttrValue(strAttrName);
        // Does nothing unless the attribute exists and is a JSON object. Every member is stored as
        // its getValToString() form, so nested structure is flattened to strings.
        if(oDict!=null&&oVal!=null&&oVal.isObject()) {
            JsonObject object = oVal.getValToObject();
            StringCollection strColl = object.keys();
            String strKey;
            for(Integer i =0, count=strColl.size();i<count;i++) {
                strKey = strColl.get(i);
                oDict.put(strKey, object.get(strKey).getValToString());
            }
        }
    }

    public static void getAttrValueToStrColl(JsonValue jVal,
    	String strAttrName, StringCollection retStrColl) {
        JsonValue oVal = jVal.getAttrValue(strAttrName);
        // Does nothing unless the attribute is a JSON array; each item is appended through
        // getValToString() without clearing the collection first.
        if(retStrColl!=null&&oVal!=null&&oVal.isArray()) {
            JsonArray jArr = oVal.getValToArray();
            for(Integer i=0,count=jArr.size();i<count;i++) {
                retStrColl.add(jArr.get(i).getValToString());
            }
        }
    }

    public static void getAttrValueToObj(JsonValue jVal,
    	String strAttrName, JsonSerializableBase oObj) {
        JsonValue oVal = jVal.getAttrValue(strAttrName);
        // Like getXmlValueToObj, this reads into oObj without calling clear().
        if(oObj!=null&&oVal!=null) {
            oObj.onReadJsonValue(oVal);
        }
    }

    public static void setXmlValue(Element xmlNode,
    	String strAttrName, JsonSerializableBase oObj, boolean bExportSpaceAttr) {
        if(xmlNode != null&&oObj != null) {
            // The child element is created before the hook runs, so the nested object writes into
            // its own element named strAttrName.
            Element child = XmlUtil.appendNode(xmlNode, strAttrName);
            oObj.onSaveXmlNode(child, bExportSpaceAttr);
        }
    }

    public static void setXmlValue(Element xmlNode, String strAttrName, StringCollection strColl) {
        if(xmlNode != null&&strColl != null) {
            Element child;
            Element arrayNode = XmlUtil.appendNode(xmlNode, strAttrName);
            for(Integer i=0,count=strColl.size();i<count;i++) {
                // Every item element gets the same name from ClientBase.ALLATORIxDEMO;
                // getXmlValueToStrColl ignores child names, so only the order matters on read.
                child = XmlUtil.appendNode(arrayNode, ClientBase.ALLATORIxDEMO(""));
                String strVal = strColl.get(i);
                strVal = StrToXMLStr(strVal, false);
                child.setText(strVal);
            }
        }
    }

    public abstract void onReadXmlNode(Element xmlNode);

    public abstract void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr);

    /**
     * Returns false only for a null node; success of the read hook itself is not checked.
     */
    public boolean parseXML(Element xmlNode) {
        boolean bRet = false;

        if (xmlNode != null) {
            bRet = true;
            clear();
            onReadXmlNode(xmlNode);
        }
        return bRet;
    }

    public boolean parseXML(Document xmlDoc) {
        boolean bRet = false;
        if (xmlDoc!= null) {
            bRet = true;
            clear();
            // The document's root element is passed to the hook whatever its name; getXMLTag is
            // not compared.
            onReadXmlNode(xmlDoc.getRootElement());
        }
        return bRet;
    }

    public boolean parseXML(String strXML) {
        Document doc = XmlUtil.loadXMLString(strXML);
        // A string that XmlUtil cannot load gives false, and clear() is not called, so the object
        // keeps its previous state.
        return (doc != null) ? parseXML(doc) : false;
    }

    public String toXMLString(boolean bExportSpaceAttr) {
        Document doc = toXMLDoc(bExportSpaceAttr);
        return XmlUtil.toXMLString(doc);
    }

    /**
     * Defaults to exporting empty values, matching the no-argument toXMLDoc and toJsonValue.
     */
    public String toXMLString() {
        return toXMLString(true);
    }

    public Document toXMLDoc(boolean bExportSpaceAttr) {
        // The root element is named by getXMLTag(), and the subclass fills it in onSaveXmlNode.
        Document doc = XmlUtil.createDocument(getXMLTag());
        Element xmlNode = doc.getRootElement();
        onSaveXmlNode(xmlNode, bExportSpaceAttr);
        return doc;
    }

    public Document toXMLDoc() {
        return toXMLDoc(true);
    }

    public abstract void onReadJsonValue(JsonValue jVal);

    public abstract void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr);

    public boolean parseJSON(JsonValue jVal) {
        boolean bRet = false;

        if (jVal != null) {
            bRet = true;
            clear();
            onReadJsonValue(jVal);
        }
        return bRet;
    }

    public boolean parseJSON(String strJSON) {
        JsonValue jVal = JsonValue.createJSON(strJSON);
        // A string that createJSON cannot parse gives false without clearing the current state.
        return (jVal != null) ? parseJSON(jVal) : false;
    }

    public String toJSONString(boolean bExportSpaceAttr, int iIndentLevel) {
        JsonValue jVal = toJsonValue(bExportSpaceAttr);
        // iIndentLevel is passed unchanged to JsonValue.toJSONString.
        return jVal.toJSONString(iIndentLevel);
    }

    public String toJSONString(int iIndentLevel) {
        return toJSONString(true, iIndentLevel);
    }

    public JsonValue toJsonValue(boolean bExportSpaceAttr) {
        // The hook starts from a new, empty JsonValue, so the result holds only what
        // onSaveJsonValue writes.
        JsonValue jVal = new JsonValue();
        onSaveJsonValue(jVal, bExportSpaceAttr);
        return jVal;
    }

    public JsonValue toJsonValue() {
        return toJsonValue(true);
    }
}
