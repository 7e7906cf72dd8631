/*
 * JsonArray keeps an ordered list of JsonValue items and presents it as a Collection. It converts
 * between that list and plain Java objects, JSON text and dom4j XML. Data comes in through the
 * parse methods or the add, insert and set families, which wrap each value in a new JsonValue; the
 * ByRef variants store the given JsonValue instance itself. Data goes out through convertTo for
 * typed collections and arrays, toJSONString for text, and the appendXML methods for XML. The only
 * instance state is the items list, which every parse method clears before filling it.
 */
package xos.json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

import xos.ConvertUtil;
import xos.ShellUtil;
import xos.StringUtil;
import xos.Util;
import xos.XmlUtil;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XListHash;
import xos.thread.CacheHash;

public class JsonArray extends JsonValueBase implements Collection<Object> {
	private static final long serialVersionUID = -3407016822208830478L;
	
	/**
	 * Every entry this class adds is a JsonValue. The casts in convertTo, clone and toJSONString
	 * depend on that.
	 */
	private XArrayList items = null;
	/**
	 * Only an existing slot can be replaced. An out-of-range index or text that fails to parse
	 * returns null and leaves the array unchanged.
	 */
	public JsonValue setJSON(int index, String strJSON) {
		JsonValue ret = null;
		if ((0 <= index) && (index < items.size())) {
			JsonValue item = new JsonValue();
			if (item.parseJSON(strJSON)) {
				items.set(index, item);
				ret = item;
			}
		}
		return ret;
	}
	/**
	 * The branch is chosen by target type: a JsonArray copy, a StringCollection, any other
	 * collection built by its no-argument constructor, or an array. Any other target type returns
	 * null.
	 */
	protected Object convertTo(Class<?> t, Object oParent, Field oField) {
		Object ret = null;;
		if (t == JsonArray.class) {
			ret = this.clone();
		} else if (Collection.class.isAssignableFrom(t)) {
			if (t == StringCollection.class) {
				StringCollection items = new StringCollection();
				Integer count = this.items.size();
				for(Integer i = 0; i < count; i++) {
					items.add(this.items.get(i).toString());
				}
				ret = items;
			} else {
				Collection items = null;
				// Instantiation failures are swallowed, so items stays null and the method returns
				// null.
				try {
					items = (Collection)t.newInstance();
					if (IConvertJsonArray.class.isAssignableFrom(t)) {
						IConvertJsonArray c = (IConvertJsonArray) items;
						c.setParentForLoad(oParent);
					}
				} catch (Exception e) {
				}
				if (items != null) {
					// The element type comes first from IConvertJsonArray and then from the
					// field's first generic argument. If neither gives one, objects become
					// XListHash, arrays become ArrayList and anything else becomes its string.
					Class valueType = null;
					if (IConvertJsonArray.class.isAssignableFrom(t)) {
						IConvertJsonArray c = (IConvertJsonArray) items;
						valueType = c.getElementClassType();
					}
					if ((valueType == null)&&(oField != null)) {
						valueType = Util.getClass(oField.getGenericType(), 0, false);
					}
					Integer count = this.items.size();
					for(Integer i = 0; i < count; i++) {
						JsonValue item = (JsonValue)this.items.get(i);
						if (valueType == null) {
							if (item.isObject()) {
								items.add(item.toOBJ(XListHash.class, items));
							} else if (item.isArray()) {
								items.add(item.toOBJ(ArrayList.class, items));
							} else {
								items.add(item.toString());
							}
						} else {
							items.add(item.toOBJ(valueType, items));
						}
					}
					ret = items;
				}
			}
		} else if (t.isArray()) {
			// Boxed and primitive targets both yield a primitive array. For example, items "1" and
			// "2" with Integer[] give int[]{1, 2} through ConvertUtil.toInt.
			if ((t == Boolean[].class)||(t == boolean[].class)) {
				Integer count = this.items.size();
				boolean[] items = new boolean[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					items[i] = ConvertUtil.toBoolean(this.items.get(i));
				}
			} else if ((t == Integer[].class)||(t == int[].class)) {
				Integer count = this.items.size();
				int[] items = new int[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					items[i] = ConvertUtil.toInt(this.items.get(i));
				}
			} else if ((t == Long[].class)||(t == long[].class)) {
				Integer count = this.items.size();
				long[] items = new long[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					items[i] = ConvertUtil.toLong(this.items.get(i));
				}
			} else if ((t == Double[].class)||(t == double[].class)) {
				Integer count = this.items.size();
				double[] items = new double[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					items[i] = ConvertUtil.toDouble(this.items.get(i));
				}
			} else if ((t == Float[].class)||(t == float[].class)) {
				Integer count = this.items.size();
				float[] items = new float[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					items[i] = ConvertUtil.toFloat(this.items.get(i));
				}
			} else if ((t == Byte[].class)||(t == byte[].class)) {
				Integer count = this.items.size();
				byte[] items = new byte[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					// Byte and short values are narrowed from int, so 300 becomes 44 as a byte.
					items[i] = (byte) ConvertUtil.toInt(this.items.get(i));
				}
			} else if ((t == Short[].class)||(t == short[].class)) {
				Integer count = this.items.size();
				short[] items = new short[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					items[i] = (short) ConvertUtil.toInt(this.items.get(i));
				}
			} else if ((t == Character[].class)||(t == char[].class)) {
				Integer count = this.items.size();
				char[] items = new char[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					String s = this.items.get(i).toString();
					// An empty string leaves the slot at the default char '\0'.
					if ((s != null)&&(s.length() > 0)) {
						items[i] = s.charAt(0);
					}
				}
			} else if (t == String[].class) {
				Integer count = this.items.size();
				String[] items = new String[count];
				ret = items;
				for(Integer i = 0; i < count; i++) {
					items[i] = this.items.get(i).toString();
				}
			} else {
				// For any other component type, each slot receives the item's string form through
				// reflection.
				Integer count = this.items.size();
				Object items = Array.newInstance(t.getComponentType(), count);
				ret = items;
				for(Integer i = 0; i < count; i++) {
					Array.set(items, i, this.items.get(i).toString());
				}
			}
		}
		return ret;
	}
	/**
	 * Returns true if at least one element was accepted. Elements that cannot be wrapped are
	 * skipped.
	 */
	@Override
	public boolean addAll(Collection<? extends Object> c) {
		boolean ret = false;
		for(Object o: c) {
			if (add(o)) ret = true;
		}
		return ret;
	}
	/**
	 * An out-of-range index returns false instead of throwing.
	 */
	public boolean remove(int index) {
		boolean ret = false;
		try {
			if (0 <= index) {
				if (index < items.size()) {
					ret = true;
					items.remove(index);
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}
	/**
	 * The array is cleared first, so null or an unsupported type returns false and leaves the
	 * array empty. A JsonArray source is copied value by value through add, which wraps each value
	 * in a new JsonValue.
	 */
	protected boolean parseOBJ(Object o) {

		clear();
		if (o != null) {
			Class t = o.getClass();
			if (t == JsonArray.class) {
				JsonArray a = (JsonArray) o;
				Integer count = a.items.size();
				for(Integer i = 0; i < count; i++) {
					JsonValue v = (JsonValue)a.items.get(i);
					add(v.getValue());
				}
				return true;
			} else if (Collection.class.isAssignableFrom(t)) {
				Collection c = (Collection) o;
				Iterator i = c.iterator();
				while(i.hasNext()) {
					Object v = i.next();
					add(v);
				}
				return true;
			} else if (t.isArray()) {
				Integer count = Array.getLength(o);
				for(Integer i = 0; i < count; i++) {
					JsonValue item = new JsonValue();
					Object v = Array.get(o, i);
					if (item.parseOBJ(v)) {
						items.add(item);
					}
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * The given instance is stored, not a copy, so later changes to it show through this array. A
	 * null value or an out-of-range index returns null.
	 */
	public JsonValue setByRef(int index, JsonValue value) {
		JsonValue ret = null;
		if (
				((0 <= index) && (index < items.size()))
				&& (value != null)
				) {
			items.set(index, value);
			ret = value;
		}
		return ret;
	}
	public JsonValue addByRef(JsonValue value) {
		JsonValue ret = null;
		if (value != null) {
			items.add(value);
			ret = value;
		}
		return ret;
	}
	/**
	 * An index outside 0..size-1 appends instead. Both size() and -1 therefore add at the end.
	 */
	public JsonValue insertJSON(int index, String strJSON) {
		JsonValue ret = null;
		if ((0 <= index) && (index < items.size())) {
			JsonValue item = new JsonValue();
			if (item.parseJSON(strJSON)) {
				items.add(index, item);
				ret = item;
			}
		} else {
			ret = addJSON(strJSON);
		}
		return ret;
	}
	public JsonValue set(int index, Object value) {
		JsonValue ret = null;
		if ((0 <= index) && (index < items.size())) {
			JsonValue item = new JsonValue();
			if (item.parseOBJ(value)) {
				items.set(index, item);
				ret = item;
			}
		}
		return ret;
	}
	public int size() {
		return items.size();
	}
	/**
	 * Same fallback as insertJSON: an index out of range appends through addByObj.
	 */
	public JsonValue insert(int index, Object value) {
		JsonValue ret = null;
		if ((0 <= index) && (index < items.size())) {
			JsonValue item = new JsonValue();
			if (item.parseOBJ(value)) {
				items.add(index, item);
				ret = item;
			}
		} else {
			ret = addByObj(value);
		}
		return ret;
	}
	public boolean remove(JsonValue o) {
		return items.remove(o);
	}
	public JsonValue addByObj(Object value) {
		JsonValue ret = null;
		JsonValue item = new JsonValue();
		if (item.parseOBJ(value)) {
			items.add(item);
			ret = item;
		}
		return ret;
	}
	public JsonArray() {
		this.items = new XArrayList();
	}
	@Override
	public JsonArray clone() {
		JsonArray ret = new JsonArray();
		Integer count = this.items.size();
		for(Integer i = 0; i < count; i++) {
			JsonValue item = (JsonValue)this.items.get(i);
			ret.add(item.getValue());
		}
		return ret;
	}
	@Override
	public boolean retainAll(Collection<?> c) {
		return items.retainAll(c);
	}
	@Override
	public Iterator<Object> iterator() {
		return items.iterator();
	}
	@Override
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}
	/**
	 * A null value returns null. Any out-of-range index appends the instance itself.
	 */
	public JsonValue insertByRef(int index, JsonValue value) {
		JsonValue ret = null;
		if (value != null) {
			if ((0 <= index) && (index < items.size())) {
				items.add(index, value);
				ret = value;
			} else {
				items.add(value);
				ret = value;
			}
		}
		return ret;
	}
	@Override
	public String toString() {
		StringCollection ret = new StringCollection();
		Integer count = this.items.size();
		for(Integer i = 0; i < count; i++) {
			ret.add(this.items.get(i).toString());
		}
		return ConvertUtil.toString(ret);
	}
	@Override
	public void clear() {
		items.clear();
	}
	public int indexOf(JsonValue o) {
		return items.indexOf(o);
	}
	/**
	 * Any out-of-range index yields null rather than an exception.
	 */
	public JsonValue get(int index) {
		JsonValue ret = null;;
		try {
			ret = (JsonValue)items.get(index);
		} catch (Exception e) {
		}
		return ret;
	}
	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}
	@Override
	public boolean remove(Object o) {
		return items.remove(o);
	}
	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}
	public JsonValue addJSON(String strJSON) {
		JsonValue ret = null;;
		JsonValue item = new JsonValue();
		if (item.parseJSON(strJSON)) {
			items.add(item);
			ret = item;
		}
		return ret;
	}
	@Override
	public boolean removeAll(Collection<?> c) {
		return items.removeAll(c);
	}
	@Override
	public Object[] toArray() {
		return items.toArray();
	}
	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}
	@Override
	public boolean add(Object value) {
		return (addByObj(value) != null);
	}
	/**
	 * A negative level gives compact output, and nested items are also rendered with -1. A level
	 * of zero or more adds the CacheHash separator strings and indentation, and renders nested
	 * items one level deeper.
	 */
	public String toJSONString(int iIndentLevel) {
		StringBuilder ret = new StringBuilder();
		String strIndent = StringUtil.buildRepeatStr(ShellUtil.ALLATORIxDEMO(""), iIndentLevel);
		if (0 <= iIndentLevel) ret.append(CacheHash.ALLATORIxDEMO(""));
		ret.append(strIndent + ShellUtil.ALLATORIxDEMO(""));
		if (0 <= iIndentLevel) ret.append(CacheHash.ALLATORIxDEMO(""));
		
		Integer count = this.items.size();
		Integer item_count = 0;
		for(Integer i = 0; i < count; i++) {
			JsonValue item = (JsonValue)items.get(i);
			if (item != null) {
				// item_count, not i, decides when to write the separator. Null items are skipped
				// without leaving a stray separator, so with items [a, null, b] only one separator
				// is written.
				if (0<item_count) {
					ret.append(ShellUtil.ALLATORIxDEMO(""));
					if (0 <= iIndentLevel) ret.append(CacheHash.ALLATORIxDEMO(""));
				}
				if (0 <= iIndentLevel) {
					ret.append(strIndent);
				}
				ret.append(item.toJSONString((0<=iIndentLevel)? iIndentLevel+1 : -1));
				item_count++;
			}
		}
		
		if (0 <= iIndentLevel) ret.append(ShellUtil.ALLATORIxDEMO(""));
		ret.append(strIndent + CacheHash.ALLATORIxDEMO(""));
		return ret.toString();
	}
	/**
	 * Each child element becomes one item, and children that fail to parse are skipped. A non-null
	 * node returns true, while a null node returns false with the array empty.
	 */
	protected boolean parseXML(org.dom4j.Element xmlNode) {
		boolean ret = false;
		clear();
		if(xmlNode != null){
			List nodes = xmlNode.elements();
			for (int i = 0, size = nodes.size(); i < size; i++) {
				Element node = (Element)nodes.get(i);
				if(node.getNodeType() == Node.ELEMENT_NODE){
					JsonValue item = new JsonValue();
					if(item.parseXML(node))
						items.add(item);
				}
			}
			ret = true;
		}
		return ret;
	}
	// Parses a JSON array; the position following it is stored in oNextRet.
	protected boolean parseJSON(String strJSON, int iStartIndex, int iLength, ParseCursor oNextRet) {
		boolean ret = false;
		clear();
		// Leading whitespace is skipped, and the first non-space character must be '['.
		Integer left_i = indexOfNonSpace(strJSON, iStartIndex, iLength);
		if ((0 <= left_i) && (strJSON.charAt(left_i) == '[')) {
			ret = true;
			Integer str_length = strJSON.length();
			Integer next_i = left_i + 1;
			// Each item's parse sets oNextRet.nextIndex, which becomes the next scan start.
			// iLength limits the whitespace scans, while this loop is bounded by the full string
			// length.
			while ((0 <= next_i) && (next_i < str_length)) {
				Integer item_left_i = indexOfNonSpace(strJSON, next_i, iLength);
				if (0 <= item_left_i) {
					if (strJSON.charAt(item_left_i) == ']') {
						// A comma right after ']' is consumed, so a caller resumes at its next
						// item. For "[1], 2" the cursor lands on '2'. If only whitespace follows,
						// the cursor stops just past ']'.
						Integer right_i = indexOfNonSpace(strJSON, item_left_i + 1, iLength);
						if (0 <= right_i) {
							if (strJSON.charAt(right_i) == ',') {
								oNextRet.nextIndex = right_i + 1;
							} else {
								oNextRet.nextIndex = right_i;
							}
						} else {
							oNextRet.nextIndex = item_left_i + 1;
						}
						break;
					} else {
						JsonValue item = new JsonValue();
						if (item.parseJSON(strJSON, item_left_i, iLength, oNextRet)) {
							items.add(item);
							next_i = oNextRet.nextIndex;
						} else {
							ret = false;
							break;
						}
					}
				} else {
					// Running out of text before ']' fails the parse.
					ret = false;
					break;
				}
			}
		}
		// Any failure discards partly parsed items, so a failed parse always leaves the array
		// empty.
		if (!ret) clear();
		return ret;
	}
	/**
	 * Appends one child element per non-null item, all under the same fixed name, and writes the
	 * item's content as elements.
	 */
	protected void appendXMLElements(org.dom4j.Element xmlNode) {
		if (xmlNode != null) {
			Integer count = items.size();
			String nodeName = ShellUtil.ALLATORIxDEMO("");
			for(Integer i = 0; i < count; i++) {
				JsonValue item = (JsonValue) items.get(i);
				if (item != null) {
					org.dom4j.Element xmlItemNode = XmlUtil.appendNode(xmlNode, nodeName);
					if (xmlItemNode != null) {
						item.toXMLElement(xmlItemNode);
					}
				}
			}
		}
	}
	/**
	 * Same layout as appendXMLElements, but each item writes its content as attributes with an
	 * empty name.
	 */
	protected void appendXMLAttributes(org.dom4j.Element xmlNode) {
		if (xmlNode != null) {
			Integer count = items.size();
			String nodeName = CacheHash.ALLATORIxDEMO("");
			for(Integer i = 0; i < count; i++) {
				JsonValue item = (JsonValue) items.get(i);
				if (item != null) {
					org.dom4j.Element xmlItemNode = XmlUtil.appendNode(xmlNode, nodeName);
					if (xmlItemNode != null) {
						item.toXMLAttr("", xmlItemNode);
					}
				}
			}
		}
	}
	/**
	 * Parses the whole string from index 0. strJSON must not be null because its length is read
	 * first.
	 */
	protected boolean parseJSON(String strJSON) {
		ParseCursor oNextRet = new ParseCursor(this);
		return parseJSON(strJSON, 0, strJSON.length(), oNextRet);
	}
	/**
	 * The -1 level selects the compact form.
	 */
	public String toJSONString() {
		return toJSONString(-1);
	}
}
