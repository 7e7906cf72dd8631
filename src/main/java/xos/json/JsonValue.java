/*
 * Holds one JSON node in `data` as null, a String, a BigDecimal, a Boolean, a JsonArray or a
 * JsonObject, and every query, conversion and serializer branches on that runtime type. parseJSON,
 * parseXML, parseOBJ and parseValue replace the payload, while toJSONString, toXMLElement and
 * toXMLAttr write it back out. Path access (get/set/remove/update attribute) splits a path into
 * segments and walks the tree through collectAttrValues, which fans out over arrays and yields
 * JsonNodeHolder entries pairing a rebuilt path text with the live node. selectPage filters array
 * items with a FormulaParse formula evaluated through calcLogicCallBack, sorts them with
 * JsonOrderComparator, pages them and wraps the result with paging counters.
 */
package xos.json;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.lang.ByteBuilder;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.lang.XSortedHash;
import xos.parse.FormulaItem;
import xos.parse.FormulaParse;
import xos.script.ScriptCache;

public class JsonValue extends JsonValueBase implements FormulaItem.CallBack {

	/**
	 * The node payload; null stands for a JSON null, and every is* test, getter and serializer
	 * decides its branch from the runtime type stored here.
	 */
	private Object data = null;

	@Override
	public String toString(){
		// A null payload yields the fixed ScriptCache text instead of going through
		// getValToString, so toString never returns null.
		return (data != null) ? (this.getValToString()) : (ScriptCache.text(""));
	}
	
	/**
	 * Goes through parseOBJ and drops its result flag; because parseOBJ clears data before
	 * converting, a failed conversion leaves this node null.
	 */
	public void setValue(Object value){
		parseOBJ(value);
	}
	
	/**
	 * Recursive walker behind every path lookup: handles segment iNameIndex against jCurVal,
	 * extends the path text in strParentAttrName, and adds one JsonNodeHolder to oRetValArr per
	 * node reached by the final segment. Each segment may carry an object key, an array index or
	 * both; the key is applied first, then the index. With bCreate, missing keys, null containers
	 * and short arrays are created on the way; without it, any miss simply ends that branch with
	 * no result.
	 */
	private void collectAttrValues(JsonValue jCurVal, String strParentAttrName, StringCollection strAttrPathNameColl, int iNameIndex, boolean bCreate, XArrayList oRetValArr){
	
	int nameCount = strAttrPathNameColl.size();
	if (iNameIndex >= nameCount){
		
	}else{
		// Decides below whether to recurse further or to record a result.
		boolean isLastName = (iNameIndex + 1 == nameCount);
		int arrIndex = -1;
		String strName, attrName;
		
		strName = (strAttrPathNameColl.get(iNameIndex)).trim();
		
		// An empty segment after trimming ends this branch without adding a result.
		if (strName.length() <= 0){
			//无效属性名称。
		}else{
			String strParentName;
			
			strParentName = strParentAttrName;
			// For a segment ending with the checked suffix, the text between the first '[' and the
			// last character is the index. Example: length 7 with '[' at 4 reads substr(5, 7-4-2 =
			// 1), one character; non-numeric text gives -1 through the toInt default, and a
			// missing '[' ends the branch.
			if (strName.endsWith(ScriptCache.text(""))){
				int qPos = strName.indexOf('[');
				
				if (qPos >= 0){
					arrIndex = ConvertUtil.toInt(StringUtil.substr(strName, qPos + 1, strName.length() - qPos - 2), -1);
					strName = StringUtil.substr(strName, 0, qPos);
				}else{
					//无效属性名称。
					jCurVal = null;
				}
			}
			// The key step runs only when the segment has a name before the index; a segment made
			// only of an index applies that index to the current node itself (see the else
			// branch).
			if ((jCurVal != null) && (strName.length() > 0)){
				// The separator is added only after a non-empty parent text, so a top-level name
				// has no leading separator.
				if (strParentName.length() > 0){
					strParentName += ByteBuilder.text("");
				}
				attrName = strParentName + strName;
				// Under bCreate a null node is turned into an empty object so the key can be added
				// to it.
				if (jCurVal.isNull() && bCreate){
					//新建Node对象
					jCurVal.data = new JsonObject();
				}
				if (jCurVal.isObject()){
					//Node对象
					JsonValue jVal=null;
					JsonObject objVal;
					
					objVal = jCurVal.getValToObject();
					jVal = objVal.get(strName);
					// A missing key is added with a null value; the index step or a deeper segment
					// may then turn it into an array or object.
					if ((jVal == null) && bCreate){
						jVal = objVal.add(strName, null);
					}
					jCurVal = jVal;
				}else{
					//无结构项
					jCurVal = null;
				}
			}else{
				attrName = strParentName;
			}
			
			// The index step; arrIndex stays -1 when the segment had no index, so this is skipped.
			if ((jCurVal != null) && (arrIndex >= 0)){
				if ((strName.length() <= 0) && (attrName.length() > 0)){
					attrName += ScriptCache.text("");
				}
				attrName += ByteBuilder.text("") + (ConvertUtil.toString(arrIndex)) + (ScriptCache.text(""));
				
				// Under bCreate a null node becomes an empty array so it can be padded and
				// indexed.
				if (jCurVal.isNull() && bCreate){
					//新建数组对象。
					jCurVal.data = new JsonArray();
				}
				if (jCurVal.isArray()){
					//数组对象。
					JsonArray arrVal;
					int arrLen;
					
					arrVal = jCurVal.getValToArray();
					arrLen = arrVal.size();
					
					// With bCreate, the array is padded with nulls up to the index. Example: size
					// 2 and index 4 give reqCap 3, three nulls are added, size becomes 5 and index
					// 4 is valid.
					if (arrIndex >= arrLen){
						if (bCreate){
							int reqCap;
							
							reqCap = arrIndex - arrLen + 1;
							for (int i = 0;i<reqCap;i++){
								arrVal.add(null);
							}
						}
					}
					// Size is read again after padding; without bCreate an index past the end ends
					// this branch.
					arrLen = arrVal.size();
					if ((arrIndex < 0) || (arrIndex >= arrLen)){
						//无结构项
						jCurVal = null;
					}else{
						jCurVal = arrVal.get(arrIndex);
					}
				}else{
					//无结构项
					jCurVal = null;
				}
			}
			if (jCurVal == null){
				//无结构项
			}else if(isLastName == false){
				// An intermediate array makes the remaining segments apply to every element, each
				// with its position added to the path text, so one path can yield many results;
				// e.g. an array of 3 objects that each hold the next key gives 3 holders.
				if (jCurVal.isArray()){
					JsonArray arrVal;
					int arrLen;
				
					arrVal = jCurVal.getValToArray();
					arrLen = arrVal.size();
					for (int i = 0;i<arrLen;i++){
						JsonValue jVal;
						
						jVal = arrVal.get(i);
						collectAttrValues(jVal, attrName + ByteBuilder.text("") + (ConvertUtil.toString(i)) + (ScriptCache.text("")), strAttrPathNameColl, iNameIndex + 1, bCreate, oRetValArr);
					}
				}else{
					collectAttrValues(jCurVal, attrName, strAttrPathNameColl, iNameIndex + 1, bCreate, oRetValArr);
				}
			}else{
				JsonNodeHolder oItem;
				
				// The holder stores the live node, not a copy, so callers that write to
				// holder.value change this tree in place.
				oItem = new JsonNodeHolder(this);
				oItem.text = attrName;
				oItem.value = jCurVal;
				oRetValArr.add(oItem);
			}
		}
	}	
	
	}
	
	/**
	 * A null node is first turned into an empty array; a node that is already a scalar or object
	 * is left as is and null is returned.
	 */
	public JsonValue appendArrItemJSON(String strJSON){
		JsonValue item=null;
		
		if (isNull()){
			data = new JsonArray();
		}
		if (isArray()){
			item = getValToArray().addJSON(strJSON);
		}
		
		return item;
	}


	
	public JsonValue(){
		data = null;
	}

	/**
	 * Returns null unless the payload is a JsonArray, so callers test the result before use.
	 */
	public JsonArray getValToArray(){
		try{
			if (data instanceof JsonArray){
				return (JsonArray)data;
			}
		}catch(Exception e){}
		return null;
	}

	/**
	 * Returns everything before the last segment: when the trimmed path ends with the ByteBuilder
	 * suffix it cuts at the last '[', otherwise at the last '.'. Example: "a.b.c" gives "a.b"; a
	 * path without a separator gives "", which findAttrValues treats as this node itself.
	 */
	private String parentPath(String strAttrPathName){
		String path="";
		String strName;
		
		strName = strAttrPathName.trim();
		
		if (strName.endsWith(ByteBuilder.text(""))){
			int pos;
			
			pos = strName.lastIndexOf('[');
			if (pos >= 0){
				path = StringUtil.substr(strName, 0, pos);
			}
		}else{
			int pos;
			
			pos = strName.lastIndexOf('.');
			if (pos >= 0){
				path = StringUtil.substr(strName, 0, pos);
			}
		}
		return path;
	}
	
	/**
	 * Counterpart of parentPath used by removeAttr. In the index form the returned segment keeps
	 * its '[' so removeAttr can recognise it; otherwise it is the text after the last '.', or the
	 * whole trimmed path, e.g. "a.b.c" gives "c".
	 */
	private String lastSegment(String strAttrPathName){
		String seg="";
		String strName;
		
		strName = strAttrPathName.trim();
		if (strName.endsWith(ScriptCache.text(""))){
			int pos;
		
			pos = strName.lastIndexOf('[');
			if (pos >= 0){
				seg = StringUtil.substr(strName, pos);
			}
		}else{
			int pos;
			
			pos = strName.lastIndexOf('.');
			if (pos >= 0){
				seg = StringUtil.substr(strName, pos + 1);
			}else{
				seg = strName;
			}
		}
		return seg;
	}
	
	/**
	 * Same null-to-array rule as appendArrItemJSON, but the given node is handed to
	 * JsonArray.addByRef.
	 */
	public JsonValue appendArrItemByRef(JsonValue oVal){
		JsonValue item=null;
		
		if (isNull()){
			data = new JsonArray();
		}
		if (isArray()){
			item = getValToArray().addByRef(oVal);
		}
		
		return item;
	}
	
	public boolean isBool(){
		return data != null ? data instanceof Boolean : false;
	}

	/**
	 * Returns null when the text cannot be parsed, rather than an empty node.
	 */
	public static JsonValue createJSON(String strJSON){
		JsonValue v;
		
		v = new JsonValue();
		if (!v.parseJSON(strJSON)){v = null;}
		return v;
	}
	
	/**
	 * Null gives ""; numbers are formatted through ConvertUtil, booleans are lower-cased, and
	 * strings, arrays and objects use their own toString.
	 */
	public String getValToString(){
		String strVal="";
		
		if (data != null){
			if (isNumber()){
				strVal = ConvertUtil.toString((BigDecimal)data);
			}else if (isBool()){
				strVal = (data.toString()).toLowerCase();
			}else{
				strVal = data.toString();
			}
		}
		return strVal;
	}
	
	/**
	 * Keeps only the first holder found, so on a path that fans out over an array the result is
	 * the match from the lowest array position.
	 */
	private JsonValue findAttrValue(String strAttrPathName, boolean bCreate){
		JsonValue jVal=null;
		XArrayList oRet;
		
		oRet = findAttrValues(strAttrPathName, bCreate);
		if (oRet.size() > 0){
			JsonNodeHolder jItem;
		
			jItem = (JsonNodeHolder)(oRet.get(0));
			if (jItem != null){
				jVal = jItem.value;
			}
		}
		
		return jVal;		
	}
	
	public BigDecimal getValToDecimal(){
		BigDecimal value;
		
		value = ConvertUtil.toDecimal(data);
		
		return value;
	}
	
	/**
	 * Converts scalar text; the order of tests matters because a quoted value must be recognised
	 * before the keyword and number tests. Null input gives null and blank input gives the trimmed
	 * empty string. A number is accepted only if the text does not start with '0', or is one
	 * character, or has '.' second, and passes isAllDigits; so "0" and "0.5" become BigDecimal
	 * while "007" stays a String. Anything unmatched stays text.
	 */
	private Object parseScalar(String strVal, boolean bEnableNumber, boolean bEnableString){
		Object value = null;
		
		if (strVal == null){
		}else{
			strVal = strVal.trim();
			if (strVal.length() <= 0){
				value = strVal;
			}else{
				String strLower;
				
				strLower = strVal.toLowerCase();
				// With bEnableString false (the XML path) quoted text is not unquoted here and
				// falls through to the later tests.
				if (bEnableString && (strVal.startsWith(ByteBuilder.text("")))){
					value = StringUtil.removeQuot(strVal);
				}else if ((strLower.equals(ScriptCache.text(""))) || (strLower.equals(ByteBuilder.text("")))){
					value = ConvertUtil.toBoolean(strVal);
				}else if (strLower.equals(ScriptCache.text(""))){
					value = null;
				}else if (bEnableNumber && (strVal.charAt(0) != '0' || strVal.length() == 1 || strVal.charAt(1) == '.') && (StringUtil.isAllDigits(strVal, true))){
					value = ConvertUtil.toDecimal(strVal);
				}else{
					value = strVal;
				}
			}
		}
		return value;		
	}

    /**
     * Rebuilds through parseOBJ, so an array or object payload is converted into a new JsonArray
     * or JsonObject container instead of being shared with the source.
     */
    @Override
    public JsonValue clone(){
        JsonValue v;
        
        v = new JsonValue();
        v.parseOBJ(data);
        
        return v;
    }
    
	public JsonObject getValToObject(){
		try{
			if (data instanceof JsonObject){
				return (JsonObject)data;
			}
		}catch(Exception e){}
		return null;
	}
	
	/**
	 * Same null-to-array rule as the other append methods; the value is converted by
	 * JsonArray.addByObj.
	 */
	public JsonValue appendArrItem(Object oVal){
		JsonValue item=null;
		
		if (isNull()){
			data = new JsonArray();
		}
		if (isArray()){
			item = getValToArray().addByObj(oVal);
		}
		
		return item;
	}
	
	public boolean isNumber(){
		return data != null ? data instanceof BigDecimal : false;
	}

	/**
	 * Keeps the given array by reference; null leaves the node null.
	 */
	public JsonValue(JsonArray jArrVal){
		if (jArrVal != null){
			data = jArrVal;
		}
	}

    /**
     * Keeps the given object by reference; null leaves the node null.
     */
    public JsonValue(JsonObject jObjVal){
        if (jObjVal != null){
            data = jObjVal;
        }
    }
    
    /**
     * Shares the other node's payload reference, so unlike clone any change made to a shared
     * container shows up in both nodes.
     */
    public JsonValue(JsonValue jVal){
        if (jVal != null){
            data = jVal.data;
        }
    }
    
	@Override
	public void clear(){
		data = null;
	}

	public Object getValue(){
		return data;
	}
	
	public boolean isString(){
		return data != null ? data instanceof String : false;
	}

	public boolean isObject(){
		return data != null ? data instanceof JsonObject : false;
	}
	
	/**
	 * Splits the path with the ByteBuilder separator through ConvertUtil.toStringColl. When no
	 * segments result, the single returned holder has empty path text and points at this node,
	 * which is how removeAttr addresses top-level names whose parent path is "".
	 */
	private XArrayList findAttrValues(String strAttrPathName, boolean bCreate){
		XArrayList oRet = new XArrayList();
		StringCollection pathNameColl;
		
		pathNameColl = ConvertUtil.toStringColl(strAttrPathName, ByteBuilder.text(""));
		if (pathNameColl.size() <= 0){
			JsonNodeHolder oItem;
			
			oItem = new JsonNodeHolder(this);
			oItem.text = "";
			oItem.value = this;
			oRet.add(oItem);
		}else{
			// Traversal starts at this node with an empty path text and the first segment.
			collectAttrValues(this, "", pathNameColl, 0, bCreate, oRet);
		}
		
		return oRet;
	}

	public static JsonValue createOBJ(Object obj){
		JsonValue v;
		
		v = new JsonValue();
		if (!v.parseOBJ(obj)){v = null;}

		return v;
	}	
	
	public boolean isArray(){
		return data != null ? data instanceof JsonArray : false;
	}
	
	public long getValToLong(){
		return ConvertUtil.toLong(data);
	}
	
	public boolean isNull(){
		return data == null;
	}
	
	public double getValToDouble(){
		return ConvertUtil.toDouble(data);
	}
	
	public boolean getValToBool(){
		return ConvertUtil.toBoolean(data);
	}
	
	/**
	 * An empty path is reported as absent rather than as this node.
	 */
	public boolean isExistAttr(String strAttrPathName){
		if (StringUtil.isEmpty(strAttrPathName)){
			return false;
		}else{
			return findAttrValue(strAttrPathName, false) != null;
		}
	}
	
	/**
	 * Makes each matched node share oVal's payload, so arrays and objects are not copied; oVal is
	 * read once per match and must be non-null when the path matches. Returns true when at least
	 * one node matched.
	 */
	public boolean setAttrValueByRef(String strAttrPathName, JsonValue oVal, boolean bCreate){
		boolean bDone=false;
		
		if (StringUtil.isEmpty(strAttrPathName) == false){
			XArrayList oRet;

			oRet = findAttrValues(strAttrPathName, bCreate);
			int cnt = oRet.size();
			for(int i =0;i<cnt;i++){
				bDone = true;
				JsonNodeHolder jItem;
			
				jItem = (JsonNodeHolder)(oRet.get(i));
				if (jItem != null){
					(jItem.value).data = oVal.data;
				}
			}
		}
		
		return bDone;
	}
	
	/**
	 * Finds every node at the parent path without creating anything, then removes the last segment
	 * from each: an index form deletes that array position, otherwise the name is removed as an
	 * object key.
	 */
	public boolean removeAttr(String strAttrPathName){
		boolean bDone=false;
		
		if (StringUtil.isEmpty(strAttrPathName) == false){
			String parentPath, lastSeg;
			XArrayList oRet;
			
			parentPath = parentPath(strAttrPathName);
			lastSeg = lastSegment(strAttrPathName);
			
			oRet = findAttrValues(parentPath, false);
			int cnt = oRet.size();
			for(int i =0;i<cnt;i++){
				JsonNodeHolder jItem;
				
				jItem = (JsonNodeHolder)(oRet.get(i));
				if (jItem != null){
					// The index text is the segment minus its first and last characters; e.g. a
					// 3-character segment yields the single character at position 1. A negative or
					// unparsable index removes nothing.
					if (lastSeg.startsWith(ByteBuilder.text("")) && lastSeg.endsWith(ScriptCache.text(""))){
						int arrIndex;
						
						arrIndex = ConvertUtil.toInt(StringUtil.substr(lastSeg, 1, lastSeg.length() - 2), -1);
						JsonArray objArr;
							
						objArr = jItem.value.getValToArray();
						if (objArr != null){
							if ((arrIndex >= 0) && objArr.remove(arrIndex)){
								bDone = true;
							}
						}
					}else{
						JsonObject objVal;
						
						objVal = jItem.value.getValToObject();
						if (objVal != null){
							// The key form reports success for any object parent, whether or not
							// the key was present.
							objVal.remove(lastSeg);
							bDone = true;
						}
					}
				}
			}
		}
		
		return bDone;
	}
	
	/**
	 * Finds the nodes at the path (never creating them) and gathers the objects to update: each
	 * object element of an array, or the node itself when it is an object. Every key of jObjVal
	 * not named in strExcludeNames is written with setAttrValue, which creates missing paths and
	 * copies arrays and objects. The count is the number of objects touched, not keys written; a
	 * null or empty jObjVal gives 0.
	 */
	public int updateAttr(String strAttrPathName, JsonObject jObjVal, String strExcludeNames){
		int updCount=0;
		
		if ((jObjVal != null) && (jObjVal.size() > 0)){
			XHashtable excludeHash = ConvertUtil.toHashtable(strExcludeNames);
			XArrayList oRet;
			
			oRet = findAttrValues(strAttrPathName, false);
			int cnt = oRet.size();
			for(int i =0;i<cnt;i++){
				JsonNodeHolder jItem;
				
				jItem = (JsonNodeHolder)(oRet.get(i));
				if (jItem != null){
					JsonValue thisVal;
					XArrayList updateObjs;
					
					thisVal = jItem.value;					
					updateObjs = new XArrayList();
					if (thisVal.isArray()){
						JsonArray jArrVal;
						int subCount;
						
						jArrVal = thisVal.getValToArray();
						subCount = jArrVal.size();
						for(int k =0;k<subCount;k++){
							JsonValue jSubVal;
							
							jSubVal = jArrVal.get(k);
							if (jSubVal.isObject()){
								updateObjs.add(jSubVal);
							}
						}
					}else if (thisVal.isObject()){
						updateObjs.add(thisVal);
					}
					
					int subCount = updateObjs.size();
					for(int k =0;k<subCount;k++){
						JsonValue objVal;
							
						objVal = ((JsonValue)(updateObjs.get(k)));
						{
							Iterator iterator;
							Map.Entry entry;
							
							iterator = jObjVal.entrySet().iterator(); 
							while (iterator.hasNext()) {
								JsonValue jVal;
								String attrName;
								
								{
									entry = (Map.Entry)iterator.next();
									attrName = (String)(entry.getKey());
									jVal = (JsonValue)(entry.getValue());
								}
								
								if (excludeHash.containsKey(attrName)){continue;}
								// The key is treated as a path, so a key containing separators
								// writes into nested members.
								objVal.setAttrValue(attrName, jVal);
							}
							// Counted once per object even when every key was excluded.
							updCount ++;
						}
					}
				}
			}
		}
		
		return updCount;
	}
	
	/**
	 * Converts oVal with parseOBJ into every matched node. Returns false when nothing matched, or
	 * at the first failed conversion, in which case nodes matched earlier have already changed.
	 */
	public boolean setAttrValue(String strAttrPathName, Object oVal, boolean bCreate){
		boolean bDone=false;
		
		if (StringUtil.isEmpty(strAttrPathName) == false){
			XArrayList oRet;
			
			oRet = findAttrValues(strAttrPathName, bCreate);
			int cnt = oRet.size();
			for(int i =0;i<cnt;i++){
				bDone = true;
				JsonNodeHolder jItem;
			
				jItem = (JsonNodeHolder)(oRet.get(i));
				if ((jItem != null) && (jItem.value.parseOBJ(oVal) == false)){return false;}
			}
		}
		
		return bDone;
	}

	/**
	 * Builds a JsonObject from the map, skipping null keys and using each key's toString as the
	 * name, then applies it through the JsonObject overload.
	 */
	public int updateAttr(String strAttrPathName, XHashBase valHas, String strExcludeNames){
		JsonObject jObjVal;
		Iterator iterator;
		Map.Entry entry;
		
		jObjVal = new JsonObject();
		
		iterator = valHas.entrySet().iterator(); 
		while (iterator.hasNext()) {
			Object oKey;
			Object oValue;
			String attrName;
			
			{
				entry = (Map.Entry)iterator.next();
				oKey = entry.getKey();
				if (oKey == null){continue;}
				oValue = entry.getValue();
				
				attrName = oKey.toString();
			}
			
			jObjVal.add(attrName, oValue);
		}

		return updateAttr(strAttrPathName, jObjVal, strExcludeNames);
	}
	
	/**
	 * Parses the same JSON text into every match, so each match gets its own tree; stops with
	 * false at the first parse failure, leaving earlier matches changed.
	 */
	public boolean setAttrValueByJSON(String strAttrPathName, String strJSON, boolean bCreate){
		boolean bDone=false;
		
		if (StringUtil.isEmpty(strAttrPathName) == false){
			XArrayList oRet;
			
			oRet = findAttrValues(strAttrPathName, bCreate);
			int cnt = oRet.size();
			for(int i =0;i<cnt;i++){
				bDone = true;
				JsonNodeHolder jItem;
			
				jItem = (JsonNodeHolder)(oRet.get(i));
				if ((jItem != null) && (jItem.value.parseJSON(strJSON) == false)){return false;}
			}
		}
		
		return bDone;
	}
	
	/**
	 * Looks up without creating first, so an existing value is never overwritten by the default.
	 * Only a missing value under bCreate is created and set to the default. If the node still does
	 * not exist, a detached node holding the default is returned, and writing to it does not
	 * change this tree.
	 */
	public JsonValue getAttrValue(String strAttrPathName, Object oDefaultValue, boolean bCreate){
		JsonValue jVal;
		
		jVal = findAttrValue(strAttrPathName, false);
		if ((jVal == null) && bCreate){
			jVal = findAttrValue(strAttrPathName, true);
			if(jVal != null){
				jVal.setValue(oDefaultValue);
			}
		}
		if (jVal == null){
			jVal = new JsonValue();
			jVal.parseOBJ(oDefaultValue);
		}
		
		return jVal;
	}

	/**
	 * Turns the set text into a hashtable with ConvertUtil.toHashtable and the ByteBuilder
	 * separator, then applies it like a map.
	 */
	public int updateAttr(String strAttrPathName, String strSet, String strExcludeNames){
		XHashtable valHash;
		
		valHash = ConvertUtil.toHashtable(strSet, ByteBuilder.text(""), false);
		
		return updateAttr(strAttrPathName, valHash, strExcludeNames);
	}
	
	public boolean setAttrValue(String strAttrPathName, Object oVal){
		return setAttrValue(strAttrPathName, oVal, true);
	}
	
	public boolean setAttrValueByJSON(String strAttrPathName, String strJSON){
		return setAttrValueByJSON(strAttrPathName, strJSON, true);
	}
	
	public JsonValue getAttrValue(String strAttrPathName, Object oDefaultValue){
		return getAttrValue(strAttrPathName, oDefaultValue, false);
	}
	
	public boolean setAttrValueByRef(String strAttrPathName, JsonValue oVal){
		return setAttrValueByRef(strAttrPathName, oVal, true);
	}
	
	/**
	 * Unlike the default-taking overloads, this returns null when the path is missing.
	 */
	public JsonValue getAttrValue(String strAttrPathName){
		return findAttrValue(strAttrPathName, false);
	}

	/**
	 * Returns JsonNodeHolder entries, each with the rebuilt path text and the live node, one per
	 * fan-out match.
	 */
	public XArrayList getAttrValueArr(String strAttrPathName){
		return findAttrValues(strAttrPathName, false);
	}
	
	/**
	 * Classifies the element as 1 (scalar text), 2 (array) or 3 (object). Any attribute makes it
	 * an object. Otherwise the first child element decides: a name equal (case-insensitive) to the
	 * ScriptCache text starts an array, any other name an object. A later child with a different
	 * name forces an object and stops; a later child with the same name makes it an array.
	 * Example: children b, b give an array; b, c give an object; no children give scalar text.
	 */
	public boolean parseXML(Element xmlNode){
		boolean bDone=false;
		
		if (xmlNode != null){
			int nodeType = 1;
			
			if(xmlNode.attributes().size() > 0){
				nodeType = 3;
			}else{
				List xmlChildNodes;
				int childNodeCount;
				String strNodeName="";
				int firstChildNodeType;
				
				xmlChildNodes = xmlNode.elements();
				childNodeCount = xmlChildNodes.size();
				firstChildNodeType = 0;
				
				for(int n =0;n<childNodeCount;n++){
					Element xmlChildNode;
					
					xmlChildNode = ((Element)(xmlChildNodes.get(n)));
					if (xmlChildNode.getNodeType() == Document.ELEMENT_NODE){
						String xmlChildName;
						
						xmlChildName = xmlChildNode.getName();
						
						if (firstChildNodeType == 0){
							firstChildNodeType = 1;
							if (xmlChildName.toLowerCase().equals(ScriptCache.text(""))){
								nodeType = 2;
								strNodeName = xmlChildName;
							}else{
								nodeType = 3;
								strNodeName = xmlChildName;
							}
						}else{
							if (xmlChildName.equals(strNodeName) == false){
								nodeType = 3;
								break;
							}
							nodeType = 2;
						}
					}
				}
			}
			
			switch(nodeType){
			case 1:{
				String nodeValue;
				
				nodeValue = xmlNode.getText();
					
				// The element text is unescaped and then parsed with numbers enabled but
				// quoted-string detection disabled.
				nodeValue = JsonSerializableBase.XMLStrToStr(nodeValue);
				data = parseScalar(nodeValue, true, false);
					
				bDone = true;
										
				break;
				}
			case 2:{
				JsonArray arrValue;
				
				arrValue = new JsonArray();
				// When the container parse fails, data keeps its previous value and false is
				// returned, since parseXML does not clear the node first.
				if (arrValue.parseXML(xmlNode)){
					bDone = true;
					data = arrValue;
				}
				
				break;
				}
			case 3:{
				JsonObject objValue;
				
				objValue = new JsonObject();
				if (objValue.parseXML(xmlNode)){
					bDone = true;
					data = objValue;
				}
				
				break;
				}
			default:{
				//其它
				bDone = true;
				break;
				}
			}
			
		}
		
		return bDone;
	}
	
	/**
	 * Writes the payload as an attribute named strAttrName, or, when that name is null or empty,
	 * into xmlNode itself as text or as the container's attributes. Arrays and objects with a name
	 * get a child element of that name to hold their attributes.
	 */
	public void toXMLAttr(String strAttrName, Element xmlNode){
		if (xmlNode != null){
			boolean isAttr;
			
			isAttr = (strAttrName != null) && (strAttrName.length() > 0);
			if (data == null){
				if (isAttr){
					xmlNode.addAttribute(strAttrName, ScriptCache.text(""));
				}else{
					xmlNode.setText(ByteBuilder.text(""));
				}
			}else if (data instanceof String){
				String val;
				
				val = (String)data;
				if (isAttr){
					// A string containing the ScriptCache text is written as a child element with
					// escaping flag true instead of an attribute; other strings become an
					// attribute escaped with flag false.
					if (val.indexOf(ScriptCache.text("")) >= 0){
						Element eNode;
							
						val = JsonSerializableBase.StrToXMLStr(val, true);
						eNode = XmlUtil.appendNode(xmlNode, strAttrName);
						(eNode).setText(val);						
					}else{
						val = JsonSerializableBase.StrToXMLStr(val, false);
						xmlNode.addAttribute(strAttrName, val);
					}
				}else{
					xmlNode.setText(val);
				}				
			}else if (data instanceof BigDecimal){
				String val;
				
				val = ConvertUtil.toString((BigDecimal)data);
				if (isAttr){
					xmlNode.addAttribute(strAttrName, val);
				}else{
					xmlNode.setText(val);
				}				
			}else if (data instanceof Boolean){
				String val;
				
				val = (ConvertUtil.toString(((Boolean)data).booleanValue())).toLowerCase();
				if (isAttr){
					xmlNode.addAttribute(strAttrName, val);
				}else{
					xmlNode.setText(val);
				}				
			}else if (data instanceof JsonArray){
				Element eNode;
				
				eNode = xmlNode;
				if (isAttr){
					eNode = XmlUtil.appendNode(xmlNode, strAttrName);
				}
				((JsonArray)data).appendXMLAttributes(eNode);
			}else if (data instanceof JsonObject){
				Element eNode;
				
				eNode = xmlNode;
				if (isAttr){
					eNode = XmlUtil.appendNode(xmlNode, strAttrName);
				}
				((JsonObject)data).appendXMLAttributes(eNode);
			}
		}
	}

	/**
	 * Filters with strWhere (items of this array, or this node itself when it is not an array),
	 * sorts when strOrderBy is non-empty and accepted by the comparator, then pages. The result
	 * object gets four counters (page size, clamped current page, page count, total count) and a
	 * fifth attribute set to null; the value fetched back by getAttrValue then receives the
	 * records.
	 */
	public JsonValue selectPage(String strFields, String strWhere, String strOrderBy, int iPageSize, int iCurrentPage){
		JsonValue selValue;
		XArrayList selItems;
		Integer totalCount, pageCount, itemCount;
		
		selValue = new JsonValue();
		if (strFields == null){strFields = "";}
		if (strWhere == null){strWhere = "";}
		if (strOrderBy == null){strOrderBy = "";}

		strFields = StringUtil.removeSpaceChar(strFields);
		strOrderBy = strOrderBy.trim();
			
		selItems = filterItems(strWhere);
		
		if (strOrderBy.length() > 0){
			JsonOrderComparator oComparator;
			
			oComparator = new JsonOrderComparator(this);
			
			if (oComparator.setOrderBy(strOrderBy)){
				Collections.sort(selItems, oComparator);
			}
		}
		
		totalCount = selItems.size();
			
		//分页处理
		pageCount = 0;
		
		// A page size of zero or less turns paging off: every filtered item is kept and the page
		// count stays 0.
		if (iPageSize <= 0){
		}else{
			XArrayList pageItems;
			
			pageItems = new XArrayList();
			{
				if (totalCount > 0){
					// Page count is total divided by page size, rounded up. Example: 23 items with
					// size 10 give 3 pages.
					if (totalCount % iPageSize == 0){
						pageCount = totalCount / iPageSize;
					}else{
						pageCount = totalCount / iPageSize + 1;
					}
				}else{
					pageCount = 0;
				}
				// Pages are zero-based and a page past the end is clamped to the last one.
				// Example: page 5 of 3 becomes 2, start index 20, end index 10 shrinks to 23-20 =
				// 3, so items 20 to 22 are returned.
				if (pageCount <= iCurrentPage){
					if (pageCount > 0){
						iCurrentPage = pageCount - 1;
					}else{
						iCurrentPage = 0;
					}
				}
				{
					Integer startIndex, endIndex;
					
					startIndex = iPageSize * iCurrentPage;
					endIndex = iPageSize;
					if (startIndex + endIndex > totalCount){
						endIndex = totalCount - startIndex;
					}
					//当前页纪录 
					for(int sn = startIndex;sn<startIndex + endIndex;sn++){
						pageItems.add(selItems.get(sn));
					}
				}
			}
			selItems = pageItems;
		}
		selValue.setAttrValue(ScriptCache.text(""), iPageSize);
		selValue.setAttrValue(ByteBuilder.text(""), iCurrentPage);
		selValue.setAttrValue(ScriptCache.text(""), pageCount);
		selValue.setAttrValue(ByteBuilder.text(""), totalCount);
		selValue.setAttrValue(ScriptCache.text(""), null);
		
		JsonValue recordArrValue;
			
		recordArrValue = selValue.getAttrValue(ByteBuilder.text(""));
		if (recordArrValue != null){
			itemCount = selItems.size();
			
			// Projection runs unless the field list is empty or equals the ScriptCache text.
			// Spaces were removed from strFields earlier, so the list splits cleanly on the
			// ByteBuilder separator.
			if ((strFields.length() > 0) && ((strFields.equals(ScriptCache.text(""))) == false)){				
				StringCollection fieldNameArr;
				
				fieldNameArr = ConvertUtil.toStringColl(strFields, ByteBuilder.text(""));
				int fnCnt = fieldNameArr.size();
				//重组数据
				for(int index =0;index<itemCount;index++){
					JsonValue oldItemVal;
						
					oldItemVal = ((JsonValue)(selItems.get(index)));
					{
						JsonValue newItemVal;
						
						newItemVal = new JsonValue(); //新对象
						
						for(int fld =0;fld<fnCnt;fld++){
							String fieldName;
							XArrayList oRet;
							
							fieldName = fieldNameArr.get(fld);
							// A field path may fan out; each non-null match is written into the
							// new record at the holder's path text, which rebuilds the nested keys
							// and array positions, and setAttrValue copies arrays and objects.
							oRet = oldItemVal.getAttrValueArr(fieldName);
							int cnt = oRet.size();
							for(int i =0;i<cnt;i++){
								JsonNodeHolder jItem;
								
								jItem = (JsonNodeHolder)(oRet.get(i));
								
								if (jItem.value.isNull()){}else{
									newItemVal.setAttrValue(jItem.text, jItem.value);
								}
							}
						}
						recordArrValue.appendArrItemByRef(newItemVal);
					}
				}
			}else{
				// Without projection the source items are appended by reference, so editing
				// returned records edits this tree.
				int enableCount;
				
				enableCount = itemCount;
				//重组数据
				for(int index =0;index<enableCount;index++){
					JsonValue oldItemVal;
					
					oldItemVal = ((JsonValue)(selItems.get(index)));
					//复用对像
					recordArrValue.appendArrItemByRef(oldItemVal);
				}
			}
		}
		
		return selValue;
	}
	
	/**
	 * Creates a document whose root carries strTagName and writes the element form into that root;
	 * returns null when the document cannot be created.
	 */
	public Document toXMLNodeDoc(String strTagName){
		Document oRoot=null;
		
		oRoot = XmlUtil.createDocument(strTagName);
		if (oRoot != null){
			toXMLElement(oRoot.getRootElement());
		}
		
		return oRoot;
	}
	
	/**
	 * Compares a stored value against operand text. A JsonValue is unwrapped first. Null equals
	 * only the ByteBuilder text (case-insensitive) and is otherwise less. Strings compare
	 * lexicographically after both sides lose their quotes, booleans and numbers after converting
	 * the text with ConvertUtil. Any other type, such as an array or object, compares as 0.
	 */
	private int compareValue(Object oVal, String strVal){
		int i=0;
		
		if ((oVal != null) && (oVal instanceof JsonValue)){
			oVal = ((JsonValue)oVal).getValue();
		}
		if (oVal == null){
			if ((strVal.toLowerCase().equals(ByteBuilder.text("")))){
				i = 0;
			}else{
				i = -1;
			}
		}else if (oVal instanceof String){
			String val1, val2;
			
			val1 = StringUtil.removeQuot((String)oVal);
			val2 = StringUtil.removeQuot(strVal);
			
			i = val1.compareTo(val2);
		}else if (oVal instanceof Boolean){
			Boolean val1, val2;
			
			val1 = (Boolean)oVal;
			val2 = ConvertUtil.toBoolean(strVal);
			i = val1.compareTo(val2);
		}else if (oVal instanceof BigDecimal){
			BigDecimal val1, val2;
			
			val1 = (BigDecimal)oVal;
			val2 = ConvertUtil.toDecimal(strVal);
			i = val1.compareTo(val2);
		}
		
		return i;
	}
	
	/**
	 * Scalars ignore iIndentLevel; it is passed only to arrays and objects. A string is escaped
	 * with toJSString and wrapped in the quote texts. A number whose text exceeds 17 characters is
	 * wrapped the same way, so a 20-digit value is emitted as a quoted string. Null gives the
	 * ByteBuilder text.
	 */
	public String toJSONString(int iIndentLevel){
		String strVal;
		
		if (data == null){
			strVal = ByteBuilder.text("");
		}else{
			strVal = "";
			
			if (data instanceof String){
				strVal = ScriptCache.text("") + (StringUtil.toJSString((String)data)) + (ByteBuilder.text(""));
			}else if (data instanceof BigDecimal){
				strVal = ConvertUtil.toString((BigDecimal)data);
				if (strVal.length() > 17){
					strVal = ScriptCache.text("") + strVal + (ByteBuilder.text(""));
				}
			}else if (data instanceof Boolean){
				strVal = (ConvertUtil.toString(((Boolean)data).booleanValue())).toLowerCase();
			}else if (data instanceof JsonArray){
				strVal = ((JsonArray)data).toJSONString(iIndentLevel);
			}else if (data instanceof JsonObject){
				strVal = ((JsonObject)data).toJSONString(iIndentLevel);
			}
		}
		
		return strVal;
	}
	
	/**
	 * Evaluates the formula with this node as the callback and jVal as the parameter; only a
	 * Boolean result counts, and null or any other type gives false.
	 */
	private boolean calcBool(FormulaItem oFItem, JsonValue jVal){
		boolean bResult=false;
		
		if ((oFItem == null) || (jVal == null)){
		}else{
			Object oRet;
			
			oRet = oFItem.calc(this, jVal);
			if (oRet == null){
			}else{
				Class c;
				
				c = oRet.getClass();
				if ((c == Boolean.class) || (c == Boolean.TYPE)){
					bResult = (Boolean)oRet;
				}
			}
		}
		
		return bResult;
	}
	
	/**
	 * Maps the payload to target type t for reflective object filling. A null payload gives null
	 * for every target, primitives included. Branches are tried in order, and a type matching none
	 * of them gets a value only when the payload is an object.
	 */
	protected Object convertTo(Class<?> t, Object oParent, Field oField){
		Object value=null;
		
		if (data == null){
			//不处理
		}else{
			// This test is separate from the chain below, so a String target whose payload is an
			// object still reaches the final isObject branch, which replaces this value.
			if (t == String.class){value = getValToString();}
			if      ((t == Character.class) || (t == Character.TYPE)){
				String strVal;
				
				strVal = data.toString();
				// An empty string gives null rather than a character.
				if (strVal.length() > 0){
					value = strVal.charAt(0);
				}
			}else if ((t == Integer.class) || (t == Integer.TYPE)){
				value = ConvertUtil.toInt(data);
			}else if ((t == Long.class) || (t == Long.TYPE)){
				value = ConvertUtil.toLong(data);
			}else if ((t == Double.class) || (t == Double.TYPE)){
				value = ConvertUtil.toDouble(data);
			}else if ((t == Float.class) || (t == Float.TYPE)){
				value = ConvertUtil.toFloat(data);
			}else if ((t == Short.class) || (t == Short.TYPE)){
				// Narrowing casts wrap on overflow; e.g. an int of 300 converted to byte becomes
				// 44.
				value = (short)ConvertUtil.toInt(data);
			}else if ((t == Byte.class) || (t == Byte.TYPE)){
				value = (byte)ConvertUtil.toInt(data);
			}else if (t == BigDecimal.class){
				value = ConvertUtil.toDecimal(data);
			}else if (t == DateTime.class){
				value = ConvertUtil.toDateTime(getValToString());
			}else if (t == Date.class){
				DateTime value2;
				
				value2 = ConvertUtil.toDateTime(getValToString());
				// The text is parsed as a DateTime first and then turned into a Date.
				value = value2.getDate();
			}else if ((t == Boolean.class) || (t == Boolean.TYPE)){
				value = ConvertUtil.toBoolean(data);
			}else if (Enum.class.isAssignableFrom(t)){
				// Enum.valueOf needs the exact constant name and throws IllegalArgumentException
				// otherwise.
				value = Enum.valueOf((Class)t, data.toString());
			}else if (t == JsonArray.class){
				// A non-array payload gives a new empty array rather than null.
				value = isArray() ? getValToArray().clone() : new JsonArray();
			}else if (t == StringCollection.class){
				value = isArray() ? (getValToArray()).convertTo(t, oParent, oField) : ConvertUtil.toStringColl(data.toString());
			}else if (t.isArray() || Collection.class.isAssignableFrom(t)){
				JsonArray oArr;
				
				// A non-array payload is converted as an empty array, so the target array or
				// collection comes back empty.
				oArr = isArray() ? getValToArray() : (new JsonArray());
				value = oArr.convertTo(t, oParent, oField);
			}else if (t == JsonObject.class){
				// Stays null unless the payload is an object, in which case a copy is returned.
				if (isObject()){value = getValToObject().clone();}
			}else if (Map.class.isAssignableFrom(t)){
				if (isObject()){
					value = (getValToObject()).convertTo(t, oParent, oField);
				}else{
					// For a non-object payload the map is created empty and then filled by parsing
					// the payload text with ConvertUtil.toDictionary.
					Map dict=null;
					
					value = null;
					if (t == XHashtable.class){
						value = dict = new XHashtable();
					}else if (t == XListHash.class){
						value = dict = new XListHash();
					}else if (t == XSortedHash.class){
						value = dict = new XSortedHash();
					}else{
						try{
							value = dict = ((Map)(t.newInstance()));
						}catch(Exception e){}
					}
					ConvertUtil.toDictionary(data.toString(), ScriptCache.text(""), "", false, dict);
				}
			}else if (t == JsonValue.class){
				value = clone();
			}else if (t == Object.class){
				// The raw payload is returned and shared, not copied.
				value = data;
			}else if (isObject()){
				value = getValToObject().convertTo(t, oParent, oField);
			}
		}
		
		return value;
	}
	
	/**
	 * Null leaves the node unchanged and returns false; any other text is parsed as a scalar with
	 * numbers and quoted strings enabled, never as an array or object.
	 */
	public boolean parseValue(String strValue){
		boolean bRet;
		
		bRet = false;
		if (strValue != null){
			bRet = true;
	
			data = parseScalar(strValue, true, true);
		}
		
		return bRet;		
	}
	
	/**
	 * Element form: strings are escaped with flag true, numbers and booleans become text, arrays
	 * and objects append child elements, and null writes the ByteBuilder text.
	 */
	public void toXMLElement(Element xmlNode){
		if (xmlNode != null){
			if (data == null){
				xmlNode.setText(ByteBuilder.text(""));
			}
			if (data instanceof String){
				String val;
				
				val = JsonSerializableBase.StrToXMLStr((String)data, true);
				xmlNode.setText(val);
			}else if (data instanceof BigDecimal){
				xmlNode.setText(ConvertUtil.toString((BigDecimal)data));
			}else if (data instanceof Boolean){
				xmlNode.setText((ConvertUtil.toString(((Boolean)data).booleanValue())).toLowerCase());
			}else if (data instanceof JsonArray){
				(((JsonArray)data)).appendXMLElements(xmlNode);
			}else if (data instanceof JsonObject){
				(((JsonObject)data)).appendXMLElements(xmlNode);
			}
		}
	}
	
	/**
	 * Clears the payload first, then converts by the value's class. Characters become
	 * one-character strings, every boxed numeric type becomes BigDecimal, DateTime and Date become
	 * formatted text, and enums become their names. Arrays, collections and JsonArray go through
	 * JsonArray.parseOBJ. Returns false only when a container conversion fails, leaving the node
	 * null.
	 */
	public boolean parseOBJ(Object obj){
		data = null;
		if (obj == null){
		}else{
			Class c;
			
			c = obj.getClass();
			if ((c == String.class) || (c == Character.class) || (c == Character.TYPE)){
				data = obj.toString();
			}else if ((c == Integer.class) || (c == Integer.TYPE)
						|| (c == Long.class) || (c == Long.TYPE)
						|| (c == Double.class) || (c == Double.TYPE)
						|| (c == Float.class) || (c == Float.TYPE)
						|| (c == Short.class) || (c == Short.TYPE)
						|| (c == Byte.class) || (c == Byte.TYPE)
						|| (c == BigDecimal.class)
			){
				data = ConvertUtil.toDecimal(obj);
			}else if (c == DateTime.class){
				data = ConvertUtil.dateTimeToString((DateTime)obj);
			}else if (c == Date.class){
				data = ConvertUtil.dateTimeToString(new DateTime((Date)obj));
			}else if ((c == Boolean.class) || (c == Boolean.TYPE)){
				data = obj;
			}else if (Enum.class.isAssignableFrom(c)){
				data = obj.toString();
			}else if (c.isArray() || (c == JsonArray.class) || Collection.class.isAssignableFrom(c)){
				JsonArray oArr;
				
				oArr = new JsonArray();
				if (oArr.parseOBJ(obj)){
					data = oArr;
				}else{
					return false;
				}
			}else if (c == JsonValue.class){
				// Containers of another node are cloned so the two trees stay independent; scalar
				// payloads are immutable values and are shared directly.
				JsonValue jValue;
				
				jValue = (JsonValue)obj;
				if (jValue.data == null){
					data = jValue.data;
				}else if (jValue.isArray()){
					data = jValue.getValToArray().clone();
				}else if (jValue.isObject()){
					data = jValue.getValToObject().clone();
				}else{
					data = jValue.data;
				}
			}else if ((c == JsonObject.class) || Map.class.isAssignableFrom(c)
					|| Object.class.isAssignableFrom(c)
			){
				JsonObject oObj;
				
				oObj = new JsonObject();
				if (oObj.parseOBJ(obj)){
					data = oObj;
				}else{
					return false;
				}
			}else{
				data = obj.toString();
			}
		}
		
		return true;
	}
	
	/**
	 * Called back by FormulaItem.calc for each operator, with oParam being the item under test; a
	 * non-JsonValue param fails the cast and a null param gives false. Three operator texts
	 * combine boolean operands (both true, either true, negation of the right), and another
	 * returns the left operand unchanged. Every other operator resolves the left text against the
	 * item and is true when any resolved value satisfies it, returning at the first match.
	 */
	@Override
	public Object calcLogicCallBack(String strLogic, Object oLVal, Object oRVal, Object oParam){
		Object bResult=false;
		JsonValue jParamVal;
		
		{
			jParamVal= ((JsonValue)oParam);
			if (jParamVal == null){
			}else if (strLogic.equals(ScriptCache.text(""))){
				bResult = ((Boolean)oLVal) && ((Boolean)oRVal);
			}else if (strLogic.equals(ByteBuilder.text(""))){
				bResult = ((Boolean)oLVal) || ((Boolean)oRVal);
			}else if (strLogic.equals(ScriptCache.text(""))){
				bResult = !(Boolean)oRVal;
			}else if (strLogic.equals("")){
				bResult = oLVal;
			}else{
				Object oValue;
				String strVal2;
				Object oCurVal;
				XArrayList itemArr;
				
				// The operand is resolved against the parameter item, not against this node, so
				// paths are relative to each filtered record.
				oValue = jParamVal.resolveOperand((String)oLVal, jParamVal);
				strVal2 = (oRVal).toString();
				
				itemArr = null;
				if (oValue instanceof XArrayList){itemArr = (XArrayList)oValue;}
				// A literal or an unresolved path is wrapped into a one-item list so every
				// comparison loop below treats it the same way.
				if (itemArr == null){
					itemArr = new XArrayList();
					itemArr.add(oValue);
				}
				
				Integer ic = itemArr.size();
				if (strLogic.equals(ByteBuilder.text(""))){
					for(Integer i=0;i<ic;i++){
						oCurVal = itemArr.get(i);
						
						if (oCurVal instanceof JsonNodeHolder){
							oCurVal = ((JsonNodeHolder)oCurVal).value;
						}
						
						// Any-match rule: a path resolving to values 3 and 8 compared against "5"
						// succeeds on 8, since compareValue gives -1 for 3 and 1 for 8.
						if (jParamVal.compareValue(oCurVal, strVal2) > 0){
							bResult = true;
							return bResult;
						}
					}
				}else if (strLogic.equals(ScriptCache.text(""))){
					for(Integer i=0;i<ic;i++){
						oCurVal = itemArr.get(i);
						
						if (oCurVal instanceof JsonNodeHolder){
							oCurVal = ((JsonNodeHolder)oCurVal).value;
						}
						
						if (jParamVal.compareValue(oCurVal, strVal2) < 0){
							bResult = true;
							return bResult;
						}
					}
				}else if (strLogic.equals(ByteBuilder.text(""))){
					for(Integer i=0;i<ic;i++){
						oCurVal = itemArr.get(i);
						
						if (oCurVal instanceof JsonNodeHolder){
							oCurVal = ((JsonNodeHolder)oCurVal).value;
						}
						
						if (jParamVal.compareValue(oCurVal, strVal2) >= 0){
							bResult = true;
							return bResult;
						}
					}
				}else if (strLogic.equals(ScriptCache.text(""))){
					for(Integer i=0;i<ic;i++){
						oCurVal = itemArr.get(i);
						
						if (oCurVal instanceof JsonNodeHolder){
							oCurVal = ((JsonNodeHolder)oCurVal).value;
						}
						
						if (jParamVal.compareValue(oCurVal, strVal2) <= 0){
							bResult = true;
							return bResult;
						}
					}
				}else if (strLogic.equals(ByteBuilder.text(""))){
					for(Integer i=0;i<ic;i++){
						oCurVal = itemArr.get(i);
						
						if (oCurVal instanceof JsonNodeHolder){
							oCurVal = ((JsonNodeHolder)oCurVal).value;
						}
						
						if (jParamVal.compareValue(oCurVal, strVal2) == 0){
							bResult = true;
							return bResult;
						}
					}
				}else if (strLogic.equals(ScriptCache.text(""))){
					for(Integer i=0;i<ic;i++){
						oCurVal = itemArr.get(i);
						
						if (oCurVal instanceof JsonNodeHolder){
							oCurVal = ((JsonNodeHolder)oCurVal).value;
						}
						
						// True when any value differs, so one differing value among several
						// matches is enough.
						if (jParamVal.compareValue(oCurVal, strVal2) != 0){
							bResult = true;
							return bResult;
						}
					}
				}else if (strLogic.equals(ByteBuilder.text(""))){
					String strPattern;
					String strVal;
						
					// Quotes are removed from the pattern once; values are matched on their
					// toString text with StringUtil.like, and null values are skipped.
					strPattern = StringUtil.removeQuot(strVal2);
					for(Integer i=0;i<ic;i++){
						oCurVal = itemArr.get(i);
						
						if (oCurVal instanceof JsonNodeHolder){
							oCurVal = ((JsonNodeHolder)oCurVal).value;
						}
						
						strVal = oCurVal == null ? null : (oCurVal).toString();
						
						if (strVal == null){
						}else if (StringUtil.like(strVal, strPattern)){
							bResult = true;
							return bResult;
						}
					}
				}else if (strLogic.equals(ScriptCache.text(""))){
					XHashtable valueHash;
					StringCollection valueArr;
					int vc;
					
					valueHash = new XHashtable();
					// The right side is split into a set of unquoted texts; an item matches when
					// its toString text is a key of that set.
					valueArr = ConvertUtil.toStringColl(strVal2, ByteBuilder.text(""));
					vc = valueArr.size();
					for(Integer i =0;i<vc;i++){
						String strVal;
						
						strVal = StringUtil.removeQuot(valueArr.get(i));
						valueHash.put(strVal, strVal);
					}
					for(Integer i=0;i<ic;i++){
						oCurVal = itemArr.get(i);
						
						if (oCurVal instanceof JsonNodeHolder){
							oCurVal = ((JsonNodeHolder)oCurVal).value;
						}
						
						if (oCurVal == null){
						}else{
							if (valueHash.containsKey((oCurVal).toString())){
								bResult = true;
								return bResult;
							}
						}
					}
				}
			}
		}
		
		return bResult;
	}	

	/**
	 * Text starting with a letter or underscore is treated as a path, except for texts of at most
	 * 5 characters that equal one of three reserved texts (case-insensitive). A path with no match
	 * leaves the original text as the value, so an unknown name such as "x" is then compared as a
	 * plain string.
	 */
	private Object resolveOperand(String strVal, JsonValue jVal){
		Object value;

		value = strVal;
		if (strVal == null){
		}else if (strVal.length() <= 0){
		}else{
			boolean isAttrPath=false;
			char c;
			
			c = strVal.charAt(0);
			if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || (c == '_')){
				isAttrPath = true;
				{
					String strVal2;
					
					if (strVal.length() > 5){}else{
						strVal2 = strVal.toLowerCase();
						if ((strVal2.equals(ScriptCache.text(""))) || (strVal2.equals(ByteBuilder.text(""))) || (strVal2.equals(ScriptCache.text("")))){
							isAttrPath = false;
						}
					}
				}
			}
			if (isAttrPath==false){
			}else{
				XArrayList objRetArr=null;
				
				objRetArr = findAttrValues(strVal, false);
				if (objRetArr.size() <= 0){
					//无效属性
				}else{
					value = objRetArr;
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Parses the where text once and tests each candidate with calcBool; a null formula accepts
	 * every candidate. A non-array node is its own single candidate, while for an array each
	 * element is tested. The returned items are the live element nodes.
	 */
	private XArrayList filterItems(String strWhere){
		XArrayList selItems;
		FormulaItem oFItem;
		FormulaParse oFParse;
		JsonArray arrValue;
		
		selItems = new XArrayList();
		
		oFParse = new FormulaParse();
		oFItem  = oFParse.calcWhere(strWhere);
		
		arrValue = getValToArray();
		if (arrValue == null){
			boolean is;
			
			is = true;
			if (oFItem != null){
				is = calcBool(oFItem, this);
			}
			
			if (is){
				selItems.add(this);
			}
		}else{
			int cnt;
			
			cnt = arrValue.size();
			for(int index =0;index<cnt;index++){
				JsonValue thisVal;
				boolean is;
				
				thisVal = arrValue.get(index);
				
				is = true;
				if (oFItem != null){
					is = calcBool(oFItem, thisVal);
				}
				
				if (is){
					selItems.add(thisVal);
				}
			}
		}
		
		return selItems;
	}
	
	/**
	 * Parses one value starting at iStartIndex and leaves oParseCursor.nextIndex at the position
	 * where the caller should continue, or -1 when nothing was parsed. The first non-space
	 * character chooses the form: a quote starts a string, '[' and '{' delegate to JsonArray and
	 * JsonObject, which advance the cursor themselves, and anything else is a bare token.
	 */
	boolean parseJSON(String strJSON, int iStartIndex, int iLength, ParseCursor oParseCursor){
		boolean bDone=false;
		int startIndex;
		
		oParseCursor.nextIndex = -1;
		clear();
		
		startIndex = indexOfNonSpace(strJSON, iStartIndex, iLength);
		if (startIndex < 0){
		}else if (strJSON.charAt(startIndex) == '\"'){
			int endIndex;
			
			endIndex = StringUtil.findEndQuot(strJSON, startIndex + 1);
			if (endIndex < 0){
				
			}else{
				Object value;
				
				value = StringUtil.substr(strJSON, startIndex + 1, endIndex - startIndex - 1);
				// The string body is unescaped with ConvertUtil.JSStringToString before being
				// stored.
				value = ConvertUtil.JSStringToString((String)value);
				bDone = true;
				data = value;
			
				startIndex = indexOfNonSpace(strJSON, endIndex + 1, iLength);
				// After a string the cursor skips one following comma; otherwise it stops at the
				// next non-space character, or just past the closing quote when only space
				// remains.
				if (startIndex < 0){
					oParseCursor.nextIndex = endIndex + 1;
				}else if (strJSON.charAt(startIndex) == ','){
					oParseCursor.nextIndex = startIndex + 1;
				}else{
					oParseCursor.nextIndex = startIndex;
				}
			}
		}else if (strJSON.charAt(startIndex) == '['){
			JsonArray oArr;
			
			oArr = new JsonArray();
			if (oArr.parseJSON(strJSON, startIndex, iLength, oParseCursor)){
				bDone = true;
				data = oArr;
			}
		}else if (strJSON.charAt(startIndex) == '{'){
			JsonObject oObj;
			
			oObj = new JsonObject();
			if (oObj.parseJSON(strJSON, startIndex, iLength, oParseCursor)){
				bDone = true;
				data = oObj;
			}
		}else{
			String value;
			Object oVal;
			int endIndex;
			
			// A bare token runs to the position found by indexOfValueEnd; the cursor skips a comma
			// there, or stops on any other delimiter. Without a delimiter the token runs to the
			// end of the text and the cursor is set to iLength.
			endIndex = indexOfValueEnd(strJSON, startIndex + 1, iLength);
			if (endIndex >= 0){
				value = StringUtil.substr(strJSON, startIndex, endIndex - startIndex);
				if (strJSON.charAt(endIndex) == ','){
					oParseCursor.nextIndex = endIndex + 1;
				}else{
					oParseCursor.nextIndex = endIndex;
				}
			}else{
				value = StringUtil.substr(strJSON, startIndex);
				oParseCursor.nextIndex = iLength;
			}
			
			oVal = parseScalar(value, true, true);
			bDone = true;
			data = oVal;
		}
		
		// Any failure leaves the node null instead of partly filled.
		if (bDone == false){clear();}
		
		return bDone;
	}
	
	/**
	 * Same conversion as field filling, with no field information.
	 */
	public Object toOBJ(Class<?> t, Object oParent){
		return convertTo(t, oParent, null);
	}
	
	/**
	 * Runs an unpaged selectPage and returns the first record after filtering and sorting, or null
	 * when none matched.
	 */
	public JsonValue selectTop(String strFields, String strWhere, String strOrderBy){
		JsonValue jVal;
		
		jVal = null;
		{
			JsonValue selValue;
			JsonValue recordArrValue;
			
			selValue = selectPage(strFields, strWhere, strOrderBy, -1, 0);
			
			recordArrValue = selValue.getAttrValue(ByteBuilder.text(""));
			if (recordArrValue != null){
				JsonArray arrValue;
				
				arrValue = recordArrValue.getValToArray();
				if (arrValue == null){
				}else if (arrValue.size() <= 0){
				}else{
					jVal = arrValue.get(0);
				}
			}
		}
		
		return jVal;
	}
	
	/**
	 * The empty attribute name makes toXMLAttr write the payload into the root element itself.
	 */
	public Document toXMLAttrDoc(String strTagName){
		Document oRoot=null;
		
		oRoot = XmlUtil.createDocument(strTagName);
		if (oRoot != null){
			toXMLAttr("", oRoot.getRootElement());
		}
		
		return oRoot;
	}
	
	/**
	 * Runs an unpaged selectPage and returns the attribute named by the ScriptCache text; the null
	 * default means a missing attribute comes back as a detached null node, never as null.
	 */
	public JsonValue select(String strFields, String strWhere, String strOrderBy){
		JsonValue selValue;
		
		selValue = selectPage(strFields, strWhere, strOrderBy, -1, 0);
		return selValue.getAttrValue(ScriptCache.text(""), null);
	}
	
	/**
	 * An unloadable XML string returns false and leaves the payload unchanged.
	 */
	public boolean parseXML(String strXML){
		Document xmlDoc;
		boolean bOK=false;
			
		xmlDoc = XmlUtil.loadXMLString(strXML);
		if (xmlDoc == null){
		}else{
			bOK = parseXML(xmlDoc);
		}
		
		return bOK;
	}

	public boolean parseXML(Document xmlDoc){
		boolean bOK=false;
			
		if (xmlDoc != null){
			bOK = parseXML(xmlDoc.getRootElement());
		}
		
		return bOK;
	}	
	
	public String toJSONString(){
		return toJSONString(-1);
	}
	
	/**
	 * A null string returns false without clearing the node; each call starts a fresh cursor at
	 * index 0 and parses up to the string's length.
	 */
	public boolean parseJSON(String strJSON){
		ParseCursor oParseCursor;
		boolean bOK=false;
		
		oParseCursor = new ParseCursor(this);
		if (strJSON != null){
			bOK = parseJSON(strJSON, 0, strJSON.length(), oParseCursor);
		}
		
		return bOK;
	}
	
	/**
	 * Returns "" when the document cannot be created.
	 */
	public String toXMLAttrString(String strTagName){
		Document xmlDoc;
		String strRet="";
			
		xmlDoc = toXMLAttrDoc(strTagName);
		if (xmlDoc == null){
		}else{
			strRet = XmlUtil.toXMLString(xmlDoc);
		}
		return strRet;
	}

	/**
	 * Returns "" when the document cannot be created.
	 */
	public String toXMLNodeString(String strTagName){
		Document xmlDoc;
		String strRet="";
			
		xmlDoc = toXMLNodeDoc(strTagName);
		if (xmlDoc == null){
		}else{
			strRet = XmlUtil.toXMLString(xmlDoc);
		}
		return strRet;
	}

	private static final long serialVersionUID = 2874509045623101746L;

}
