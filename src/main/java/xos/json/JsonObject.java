/*
 * Holds a JSON object as a table from names to JsonValue nodes in an XHashBase, and exposes that
 * table through the Map interface. Direct additions go through add, addByRef or addJSON, which
 * trim the name; put and putAll route to add, so every stored value is first wrapped by
 * JsonValue.parseOBJ. parseJSON, parseXML and parseOBJ each clear the table before filling it, so
 * a load never mixes with earlier content. The reverse paths walk the same entries: toJSONString
 * and the XML writers let each node render itself, toHashtable, toSortedHash and copyTo unwrap
 * nodes with getValue, and convertTo builds maps or reflectively filled objects.
 */
package xos.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

import xos.ConvertUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.lang.StringCollection;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.lang.XSortedHash;

/**
 * JSON对象
 */
public class JsonObject extends JsonValueBase implements Map<Object, Object> {

    private static final long serialVersionUID = 2545676348760283966L;
    // 基础HASH表
    private XHashBase hash;

    /**
     * 
     * 构造函数
     * 
     */
    public JsonObject() {
        // Every instance is backed by an XListHash, and this is the only place the table is
        // assigned.
        hash = new XListHash();
    }

    /**
     * Each entry goes through put, so keys become strings and are trimmed; entries with a null or
     * blank key, or a value JsonValue.parseOBJ rejects, are dropped without notice.
     */
    @Override
    public void putAll(Map<? extends Object, ? extends Object> m) {
        Iterator<? extends Entry<? extends Object, ? extends Object>> iter = m.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Entry<? extends Object, ? extends Object> node = iter.next();
            Object key = node.getKey();
            Object value = node.getValue();
            this.put(key, value);
        }

    }

    /**
     * Looks the key up exactly as given, without trimming, and returns null when it is absent; a
     * caller whose argument is statically a String reaches get(String) instead, which trims.
     */
    @Override
    public JsonValue get(Object key) {
        return hash.get(key) == null ? null : (JsonValue) hash.get(key);
    }

    /**
     * 
     * 获取属性值对象引用
     * 
     * @param strName
     *            String 属性名称
     * @return JsonValue 属性值对象
     */
    public JsonValue get(String strName) {
        // Trims before lookup, so " a " finds an entry that add stored as "a"; a null or blank
        // name returns null without touching the table.
        if (strName != null) {
            strName = strName.trim();
            if (strName.length() > 0) {
                return (JsonValue) hash.get(strName);
            }
        }
        return null;
    }

    /**
     * 
     * 获取属性值对象引用
     * 
     * @param strName
     *            String 属性名称(忽略大小写)
     * @return JsonValue 属性值对象
     */
    public JsonValue getNoCase(String strName) {
        JsonValue oRet = null;
        if (strName != null) {
            strName = strName.trim();
            if (strName.length() > 0) {
                // Case-insensitive lookup delegated to XHashBase.getValueNoCase with null as the
                // fallback, after the same trimming and blank check as get(String).
                oRet = (JsonValue) hash.getValueNoCase(strName, null);
            }
        }
        return oRet;
    }

    @Override
    public String toString() {
        // Renders the backing table through ConvertUtil rather than toJSONString, so this text
        // need not match the JSON output.
        return ConvertUtil.toString(hash);
    }

    /**
     * 
     * 获取全部属性名称集合
     * 
     * @return StringCollection 属性名称集合
     */
    public StringCollection keys() {
        // Builds a new StringCollection from the current keys; the cast holds because every
        // insertion path in this class stores String keys.
        StringCollection oRet = new StringCollection();
        Iterator<Object> iter = hash.keySet().iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            oRet.add((String) item);
        }
        return oRet;
    }

    @Override
    public Object put(Object key, Object value) {
        // A null key stays null, so add stores nothing; otherwise the key's toString is used. The
        // result is the new node from add, or null when nothing was stored.
        String strKey = null;
        if (key != null)
            strKey = key.toString();
        return add(strKey, value);
    }

    @Override
    public Object remove(Object key) {
        // Removes the key exactly as given, with none of the trimming put and get(String) apply;
        // remove(String) below behaves the same for String arguments.
        return hash.remove(key);
    }

    /**
     * 
     * 属性是否存在(忽略大小写)
     * 
     * @param strName
     *            String 属性名称
     * @return boolean true存在false不存在
     */
    public boolean containsNoCase(String strName) {
        // Unlike getNoCase, the name goes to the table untrimmed and without a null or blank
        // check.
        return hash.containsKeyNoCase(strName);
    }

    @Override
    public Set<Object> keySet() {
        return hash.keySet();
    }

    @Override
    public int size() {
        return hash.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return hash.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return hash.containsValue(value);
    }

    @Override
    public boolean isEmpty() {
        return hash.isEmpty();
    }

    /**
     * 
     * 属性是否存在
     * 
     * @param strName
     *            String 属性名称
     * @return boolean true存在false不存在
     */
    public boolean contains(String strName) {
        // Passes the name to the table as given, without the trimming that get(String) applies.
        return hash.containsKey(strName);
    }

    @Override
    public Collection<Object> values() {
        return hash.values();
    }

    @Override
    public void clear() {
        hash.clear();
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return hash.entrySet();
    }

    /**
     * 
     * 转换为指定类型的对象
     * 
     * @param cls
     *            Class 目标类型
     * @param oParent
     *            Object 父对象
     * @param oField
     *            Field 目标字段(可为空)
     * @return Object 转换后的对象,失败返回null
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected Object convertTo(Class<?> cls, Object oParent, Field oField) {
        Object oRet = null;
        // Object and JsonObject targets receive a clone: a new JsonObject whose entries are
        // rebuilt from each node's raw value.
        if (cls == Object.class) {
            oRet = clone();
        } else if (cls == JsonObject.class) {
            oRet = clone();
        } else if (Map.class.isAssignableFrom(cls)) {
            Map map = null;
            // The xos hash types are created directly; any other Map class needs a no-argument
            // constructor, and an interface or abstract class such as Map itself makes newInstance
            // throw, leaving map null so the method returns null.
            if (cls == XHashtable.class) {
                map = new XHashtable();
            } else if (cls == XListHash.class) {
                map = new XListHash();
            } else if (cls == XSortedHash.class) {
                map = new XSortedHash();
            } else {
                try {
                    map = (Map) cls.newInstance();
                } catch (Exception e) {
                }
            }
            if (map != null) {
                // 字段泛型中的值类型
                Class<?> clsItem = null;
                // Without a field, as in a top-level conversion, clsItem stays null and the values
                // take the default shapes below.
                if (oField != null) {
                    clsItem = Util.getClass(oField.getGenericType(), 1, false);
                }
                Iterator<Entry<Object, Object>> iter = hash.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<Object, Object> node = iter.next();
                    Object key = node.getKey();
                    JsonValue value = (JsonValue) node.getValue();
                    // With a known value type every entry is converted to it; otherwise nested
                    // objects become XListHash, arrays ArrayList and anything else its
                    // JsonValue.toString text. For {"a":{},"b":[]} converted to a HashMap with no
                    // field, a maps to an XListHash and b to an ArrayList. The new map is the
                    // parent of each nested conversion.
                    if (clsItem != null) {
                        map.put(key, value.toOBJ(clsItem, map));
                    } else if (value.isObject()) {
                        map.put(key, value.toOBJ(XListHash.class, map));
                    } else if (value.isArray()) {
                        map.put(key, value.toOBJ(ArrayList.class, map));
                    } else {
                        map.put(key, value.toString());
                    }
                }
                oRet = map;
            }
        } else {
            try {
                // Any other class is created through Util.newInstance and filled field by field; a
                // null instance, or an exception outside the per-field handling, yields null.
                Object obj = Util.newInstance(cls);
                if (obj != null) {
                    // An IConvertJsonObject receives its parent before any field is set, so it can
                    // consult the parent while its fields load.
                    if (IConvertJsonObject.class.isAssignableFrom(cls)) {
                        IConvertJsonObject oConvert = (IConvertJsonObject) obj;
                        oConvert.setParentForLoad(oParent);
                    }
                    // Only fields declared on cls itself are considered, so inherited fields stay
                    // unfilled; static and final fields are skipped.
                    Field[] arrFields = cls.getDeclaredFields();
                    for (int i = 0; i < arrFields.length; i++) {
                        String strName = arrFields[i].getName();
                        arrFields[i].setAccessible(true);
                        int nModifier = arrFields[i].getModifiers();
                        if ((nModifier & Modifier.STATIC) != 0)
                            continue;
                        if ((nModifier & Modifier.FINAL) != 0)
                            continue;

                        boolean isLoad = false;
                        String strJsonName = strName;
                        JsonField annotation = arrFields[i]
                                .getAnnotation(JsonField.class);
                        // A field carrying JsonField loads whatever its visibility, under the
                        // annotation's name or under the field name when that name is blank; an
                        // unannotated field loads only if public. A private int annotated with
                        // name "x" reads the "x" entry, while an unannotated private field is
                        // ignored.
                        if (annotation != null) {
                            strJsonName = annotation.name();
                            if (strJsonName == null || strJsonName.trim().length() <= 0)
                                strJsonName = strName;

                            isLoad = true;
                        } else {
                            isLoad = (nModifier & Modifier.PUBLIC) == Modifier.PUBLIC;
                        }
                        if (isLoad) {
                            JsonValue json = (JsonValue) hash.get(strJsonName);
                            if (json != null) {
                                try {
                                    // Passing the field lets the nested conversion read its
                                    // generic type, with the new object as parent; a failing field
                                    // is skipped and keeps whatever value construction gave it.
                                    Object oValue = json.convertTo(arrFields[i].getType(), obj, arrFields[i]);
                                    arrFields[i].set(obj, oValue);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    oRet = obj;
                }
            } catch (Exception e) {
            }
        }
        return oRet;
    }

    /**
     * 
     * 拷贝属性到
     * 
     * @param dest
     *            JsonObject 目标对象
     */
    public void copyTo(JsonObject dest) {
        // Re-adds each node's raw getValue result through dest.add, so dest gets fresh nodes built
        // by parseOBJ rather than this object's nodes; names dest has that this object lacks stay,
        // and a null dest does nothing.
        if (dest != null) {
            Iterator<Entry<Object, Object>> iter = hash.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<Object, Object> node = iter.next();
                String strKey = (String) node.getKey();
                dest.add(strKey, ((JsonValue) node.getValue()).getValue());
            }
        }
    }

    /**
     * 
     * 删除属性
     * 
     * @param strName
     *            String 属性名称
     * @return JsonValue 被删除的属性结点
     */
    public JsonValue remove(String strName) {
        JsonValue oRet = null;
        oRet = (JsonValue) hash.remove(strName);
        return oRet;
    }

    @Override
    public JsonObject clone() {
        // Built through copyTo, so the copy holds new nodes, whereas copyToByRef would share them.
        JsonObject obj = new JsonObject();
        this.copyTo(obj);
        return obj;
    }

    protected boolean parseOBJ(Object obj) {
        // Clearing first means a null argument, or any other false return, leaves this object
        // empty.
        clear();
        if (obj != null) {
            Class<?> cls = obj.getClass();
            // Only the exact JsonObject class is copied here; a subclass is still a Map and goes
            // through the Map branch below.
            if (cls == JsonObject.class) {
                JsonObject jsonObj = (JsonObject) obj;
                jsonObj.copyTo(this);
                return true;
            }
            // Null keys are dropped and the rest stringified; add then trims them and drops blank
            // names or values it cannot wrap.
            if (Map.class.isAssignableFrom(cls)) {
                Map<?, ?> map = (Map<?, ?>) obj;
                Iterator<? extends Entry<?, ?>> iter = map.entrySet()
                        .iterator();
                while (iter.hasNext()) {
                    Entry<?, ?> node = iter.next();
                    Object key = node.getKey();
                    Object value = node.getValue();
                    if (key != null)
                        add(key.toString(), value);
                }
                return true;
            }
            // Other objects are read by the same field rules as convertTo: own non-static,
            // non-final fields, all annotated ones plus unannotated public ones.
            Field[] arrFields = cls.getDeclaredFields();
            Integer i = 0;
            for (i = 0; i < arrFields.length; i++) {
                String strName = arrFields[i].getName();
                arrFields[i].setAccessible(true);
                Integer nModifier = arrFields[i].getModifiers();
                if ((nModifier & Modifier.STATIC) != 0)
                    continue;
                if ((nModifier & Modifier.FINAL) != 0)
                    continue;

                Boolean isAppend = false;
                String strJsonName = strName;
                JsonField annotation = arrFields[i]
                        .getAnnotation(JsonField.class);
                if (annotation != null) {
                    strJsonName = annotation.name();
                    if (strJsonName == null || strJsonName.trim().length() <= 0)
                        strJsonName = strName;

                    isAppend = true;
                } else {
                    isAppend = (nModifier & Modifier.PUBLIC) == Modifier.PUBLIC ? true
                            : false;
                }
                if (isAppend == true) {
                    JsonValue json = new JsonValue();
                    try {
                        if (json.parseOBJ(arrFields[i].get(obj)) == true) {
                            // Stored directly rather than through add, so an annotation name is
                            // kept untrimmed, and a field whose read throws or whose value
                            // JsonValue.parseOBJ rejects is left out.
                            hash.put(strJsonName, json);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Any non-null object counts as parsed, even when no field qualified.
            return true;
        }
        return false;
    }

    /**
     * 
     * 拷贝属性到(引用属性值)
     * 
     * @param dest
     *            JsonObject 目标对象
     */
    public void copyToByRef(JsonObject dest) {
        // Hands dest this object's own JsonValue nodes instead of rebuilding them, so changes made
        // through a shared node show in both objects.
        if (dest != null) {
            Iterator<Entry<Object, Object>> iter = hash.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<Object, Object> node = iter.next();
                String strKey = (String) node.getKey();
                dest.addByRef(strKey, (JsonValue) node.getValue());
            }
        }
    }

    /**
     * 
     * 添加属性
     * 
     * @param strName
     *            String 属性名称
     * @param oValue
     *            Object 属性值对象引用
     * @return JsonValue 属性值对象
     */
    public JsonValue add(String strName, Object oValue) {
        JsonValue oRet = null;
        // Names are trimmed, and a null or blank name stores nothing and returns null; add(" id ",
        // v) stores under "id".
        if (strName != null) {
            strName = strName.trim();
            if (strName.length() > 0) {
                JsonValue oNode = new JsonValue();
                // The value is wrapped in a fresh node by JsonValue.parseOBJ; when that fails
                // nothing is stored and null comes back, letting callers detect rejected values.
                if (oNode.parseOBJ(oValue) == true) {
                    hash.put(strName, oNode);
                    oRet = oNode;
                }
            }
        }
        return oRet;
    }

    /**
     * 
     * 获取对象HASH表
     * 
     * @return XHashtable 对象HASH表
     */
    public XHashtable toHashtable() {
        // Unwraps each node with getValue, so the result holds raw values rather than JsonValue
        // nodes.
        XHashtable oRet = new XHashtable();
        Iterator<Entry<Object, Object>> iter = hash.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Object, Object> node = iter.next();
            String strKey = (String) node.getKey();
            oRet.put(strKey, ((JsonValue) node.getValue()).getValue());
        }
        return oRet;
    }

    /**
     * 
     * 添加属性(引用属性值)
     * 
     * @param strName
     *            String 属性名称
     * @param oValue
     *            JsonValue 属性值对象
     * @return JsonValue 属性值对象
     */
    public JsonValue addByRef(String strName, JsonValue oValue) {
        JsonValue oRet = null;
        // Stores the given node itself, with no copy or parsing; unlike add, a null value is
        // rejected and nothing is stored.
        if (strName != null && oValue != null) {
            strName = strName.trim();
            if (strName.length() > 0) {
                hash.put(strName, oValue);
                oRet = oValue;
            }
        }
        return oRet;
    }

    /**
     * 
     * 添加JSON属性
     * 
     * @param strAttr
     *            String 属性名称
     * @param strJSON
     *            String JSON属性串
     * @return JsonValue 属性值对象
     */
    public JsonValue addJSON(String strAttr, String strJSON) {
        JsonValue oRet = null;
        if (strAttr != null) {
            strAttr = strAttr.trim();
            if (strAttr.length() > 0) {
                JsonValue oVal = new JsonValue();
                // The text goes to JsonValue.parseJSON and the node is stored only on success;
                // otherwise null is returned and any earlier entry under the name is untouched.
                if (oVal.parseJSON(strJSON) == true) {
                    hash.put(strAttr, oVal);
                    oRet = oVal;
                }
            }
        }
        return oRet;
    }

    /**
     * 
     * 获取排序对象HASH表
     * 
     * @return XSortedHash 排序对象HASH表
     */
    public XSortedHash toSortedHash() {
        // Same unwrapping as toHashtable, with the entries put into an XSortedHash.
        XSortedHash oRet = new XSortedHash();
        Iterator<Entry<Object, Object>> iter = hash.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Object, Object> node = iter.next();
            String strKey = (String) node.getKey();
            oRet.put(strKey, ((JsonValue) node.getValue()).getValue());
        }
        return oRet;
    }

    protected void appendXMLElements(Element xmlNode) {
        if (xmlNode != null) {
            // Each entry becomes a child element named after its key, created by
            // XmlUtil.appendNode, and the node writes its own content into that child; a null key
            // or value, or a child that is not created, is skipped.
            Iterator<Entry<Object, Object>> iter = hash.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<Object, Object> node = iter.next();
                String key = (String) node.getKey();
                JsonValue value = (JsonValue) node.getValue();

                if (key != null && value != null) {
                    Element oNode = XmlUtil.appendNode(xmlNode, key);
                    if (oNode != null) {
                        value.toXMLElement(oNode);
                    }
                }
            }
        }
    }

    public String toJSONString(int iIndentLevel) {
        StringBuilder oRetSb = new StringBuilder();

        // The indent piece is repeated iIndentLevel times. A negative level selects the compact
        // form: the pieces guarded by iIndentLevel >= 0 are left out, and each child is also asked
        // for -1.
        String strIndent = StringUtil.buildRepeatStr(
                JsonUtil.xorChars(""), iIndentLevel);
        if (iIndentLevel >= 0) {
            oRetSb.append(JsonUtil.xorChars(""));
        }
        oRetSb.append(strIndent + JsonUtil.xorChars(""));

        if (iIndentLevel >= 0) {
            oRetSb.append(JsonUtil.xorChars(""));
        }

        Integer i = 0;
        Iterator<Entry<Object, Object>> iter = hash.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Object, Object> node = iter.next();
            String key = (String) node.getKey();
            JsonValue value = (JsonValue) node.getValue();
            if (key != null && value != null) {
                // i counts entries actually written, so the separator falls only between written
                // entries, and a skipped null key or value leaves no stray separator.
                if (i > 0) {
                    oRetSb.append(JsonUtil.xorChars(""));
                    if (iIndentLevel >= 0) {
                        oRetSb.append(JsonUtil.xorChars(""));
                    }
                }
                // Each entry is formatted from the indent, the key and the child's text, with the
                // child rendered one level deeper: at level 0 the children get level 1.
                oRetSb.append(String.format(JsonUtil.xorChars(""),
                        strIndent, key,
                        value.toJSONString(iIndentLevel >= 0 ? iIndentLevel + 1
                                : -1)));
                i++;
            }
        }
        if (iIndentLevel >= 0) {
            oRetSb.append(JsonUtil.xorChars(""));
        }
        oRetSb.append(strIndent + JsonUtil.xorChars(""));
        return oRetSb.toString();
    }

    protected boolean parseJSON(String strJSON, int iStartIndex, int iLength,
            ParseCursor oNextRet) {
        boolean isSuccess = false;
        // Clears first; together with the clear on failure below, the table never keeps entries
        // from a rejected parse.
        clear();
        // iLength serves as an exclusive end position in strJSON, not as a count from iStartIndex;
        // the first non-blank character in range must open the object, or parsing fails.
        Integer nIndex = indexOfNonSpace(strJSON, iStartIndex, iLength);
        if (nIndex < 0)
            return isSuccess;
        if (strJSON.charAt(nIndex) != '{')
            return isSuccess;

        isSuccess = true;
        Integer nLength = strJSON.length();
        nIndex++;
        // Entries are not split on commas here; each pass resumes wherever the previous value
        // parse left oNextRet.nextIndex.
        while (nIndex >= 0 && nIndex < nLength) {
            Integer nNextNonSpace = indexOfNonSpace(strJSON, nIndex, iLength);
            if (nNextNonSpace < 0) {
                isSuccess = false;
                break;
            }
            // On the closing brace the cursor moves past it and past one following comma, or to
            // the next non-blank character, or just after the brace when only blanks remain. For
            // "{}" the brace is at index 1, and nextIndex becomes 2.
            if (strJSON.charAt(nNextNonSpace) == '}') {
                Integer nNextNonSpace2 = indexOfNonSpace(strJSON,
                        nNextNonSpace + 1, iLength);
                if (nNextNonSpace2 < 0) {
                    oNextRet.nextIndex = nNextNonSpace + 1;
                    break;
                }
                if (strJSON.charAt(nNextNonSpace2) == ',') {
                    oNextRet.nextIndex = nNextNonSpace2 + 1;
                } else {
                    oNextRet.nextIndex = nNextNonSpace2;
                }
                break;
            }
            // The name runs from the current character to the first separator
            // StringUtil.findOutQuot finds outside quotes; without one, the whole parse fails.
            Integer nOutQuot = StringUtil.findOutQuot(strJSON,
                    JsonUtil.xorChars(""), nNextNonSpace);
            if (nOutQuot < 0) {
                isSuccess = false;
                break;
            }
            String strAttr = StringUtil.substr(strJSON, nNextNonSpace,
                    nOutQuot - nNextNonSpace);
            JsonValue oVal = new JsonValue();
            // The value starts right after the separator and advances the same cursor; the name is
            // trimmed and then unquoted before it is stored.
            if (oVal.parseJSON(strJSON, nOutQuot + 1, iLength, oNextRet) == true) {
                strAttr = StringUtil.removeQuot(strAttr.trim());

                hash.put(strAttr, oVal);
                nIndex = oNextRet.nextIndex;
            } else {
                isSuccess = false;
                break;
            }

        }
        // Any failure empties the object, so a partial set of entries never survives.
        if (isSuccess == false) {
            clear();
        }

        return isSuccess;
    }

    protected boolean parseJSON(String strJSON) {
        ParseCursor oPosRet = new ParseCursor(this);
        // Parses the whole string from index 0 with a cursor owned by this object; a null string
        // throws NullPointerException from length().
        return parseJSON(strJSON, 0, strJSON.length(), oPosRet);
    }

    protected boolean parseXML(Element xmlNode) {
        boolean isValid = false;
        clear();
        // Any non-null element counts as valid, even when some attributes or children fail to
        // parse; those are simply left out.
        if (xmlNode != null) {
            isValid = true;
            List<?> lAttributes = xmlNode.attributes();
            Integer nAttrLen = lAttributes.size();
            for (Integer i = 0; i < nAttrLen; i++) {
                Attribute oAttr = (Attribute) lAttributes.get(i);
                String strAttr = oAttr.getName();
                String strValue = oAttr.getValue();
                JsonValue oVal = new JsonValue();
                // Attribute values are unescaped by JsonSerializableBase.XMLStrToStr and then
                // parsed with parseValue, while child elements below recurse through
                // JsonValue.parseXML.
                strValue = JsonSerializableBase.XMLStrToStr(strValue);
                if (oVal.parseValue(strValue) == true) {
                    hash.put(strAttr, oVal);
                }
            }

            // Children are put after the attributes, so a child element sharing an attribute's
            // name is stored second.
            List<?> lNodes = xmlNode.elements();
            Integer nNodeLen = lNodes.size();
            for (Integer i = 0; i < nNodeLen; i++) {
                Element oNode = (Element) lNodes.get(i);
                int nNodeType = oNode.getNodeType();
                if (nNodeType == Node.ELEMENT_NODE) {
                    String strAttr = oNode.getName();
                    JsonValue oVal = new JsonValue();
                    if (oVal.parseXML(oNode) == true) {
                        hash.put(strAttr, oVal);
                    }
                }
            }
        }
        return isValid;
    }

    protected void appendXMLAttributes(Element xmlNode) {
        if (xmlNode != null) {
            // Each node's toXMLAttr gets its key and decides how it appears on xmlNode; null keys
            // or values are skipped.
            Iterator<Entry<Object, Object>> iter = hash.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<Object, Object> node = iter.next();
                String key = (String) node.getKey();
                JsonValue value = (JsonValue) node.getValue();

                if (key != null && value != null) {
                    value.toXMLAttr(key, xmlNode);
                }

            }
        }
    }

    public String toJSONString() {
        // Renders at level -1, the compact form.
        return toJSONString(-1);
    }
}
