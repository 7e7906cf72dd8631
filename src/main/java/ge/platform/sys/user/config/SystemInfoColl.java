/*
 * An ordered collection of SystemInfo objects, stored in a Vector, that implements Collection and
 * adds lookup by sysId and serialization to JSON arrays and XML elements. Each method that changes
 * the content sets the parent of newly added items to this collection, then calls
 * refreshParentConfig, which drops the id index and asks the owning ModuleConfig to refresh. The
 * id index maps a sysId to its position and is rebuilt lazily on the next id lookup. The load
 * methods append parsed items directly without that refresh.
 */
package ge.platform.sys.user.config;

import ge.platform.sys.log.LogUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import xos.ConvertUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XHashtable;

/**
 * 应用包
 * 
 */
public class SystemInfoColl extends JsonSerializableBase implements Collection<SystemInfo>, IConvertJsonArray {
	private static final long serialVersionUID = -3296380594854060599L;
	private Vector<SystemInfo> items = new Vector<SystemInfo>();
	/**
	 * Maps a sysId to its position in items. Positions shift after any change, so every change
	 * sets this to null.
	 */
	private XHashBase idIndex = null;
	/**
	 * getConfig treats it as the owner only when its runtime class is exactly ModuleConfig.
	 */
	private Object parent = null;

	public SystemInfoColl() {
		clear();
	}
	
	public SystemInfoColl(Object parent) {
		clear();
		setParentForLoad(parent);
	}
	
	public Iterator<SystemInfo> iterator() {
		return items.iterator();
	}
	/**
	 * 获取数组元素类型
	 */
	public Class<?> getElementClassType() {
		return SystemInfo.class;
	}
	
	public boolean valid(StringBuilder strErrorBuild) {
		boolean bValid = true;

		return bValid;
	}
	
	/**
	 * Refreshes only when items were actually removed, so the constructor's call on an empty list
	 * leaves the parent alone.
	 */
	public void clear() {
		if (items.size() > 0) {
			items.clear();
			refreshParentConfig();
		 }
	}
	
	private void refreshParentConfig() {
		idIndex = null;
		ModuleConfig moduleConfig = getConfig();
		if (moduleConfig != null) {
			moduleConfig.refreshCache();
		}
	}
	
	public ModuleConfig getConfig() {
		ModuleConfig moduleConfig = null;	
		
		if (parent != null && parent.getClass() == ModuleConfig.class) {
			moduleConfig = (ModuleConfig)parent;
		}
		
		return moduleConfig;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public int size() {
		return items.size();		
	}	

	/**
	 * Returns null instead of throwing for an index out of range. That is how get(String) returns
	 * null for an unknown id, whose index is -1.
	 */
	public SystemInfo get(int index) {
		if(index >= 0 && index < items.size())
			return items.get(index);
		else
			return null;	
	}
	
	public SystemInfo get(String strSystemId) {
		return get(indexOfId(strSystemId));
	}	
	
	public int indexOf(SystemInfo o) {	
		return items.indexOf(o);
	}
	
	/**
	 * For example, items with ids "a" and "b" give the index {"a": 0, "b": 1}, so "b" returns 1
	 * and "x" returns -1.
	 */
	private int indexOfId(String strId) {
		if (idIndex == null) {
			idIndex = new XHashtable();
			int i, n;
			for (i = 0, n = items.size(); i < n; i++) {
				idIndex.put(items.get(i).getSysId(), i);
			}
		}
		
		Object oIndex = idIndex.get(strId);

		return (oIndex!=null)?ConvertUtil.toInt(oIndex):-1;
	}

	public int lastIndexOf(SystemInfo o) {
		return items.lastIndexOf(o);
	}	

	public boolean contains(Object o) {
		return items.contains(o);
	}	

	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);		
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}

	/**
	 * An index out of range returns null and triggers no refresh.
	 */
	public SystemInfo remove(int index) {
		SystemInfo removeInfo = null;
		if (index >= 0 && index < items.size()) {
			removeInfo = items.remove(index);
		}
		if (removeInfo != null) {
			refreshParentConfig();
		}
		return removeInfo;
	}

	public boolean remove(Object o) {
		boolean bRet = false;		
		bRet = items.remove(o);
		if (bRet) {
			refreshParentConfig();
		}
		return bRet;
	}
	
	/**
	 * Clears its own id index and cascades the refresh into each system. It does not call up to
	 * the ModuleConfig.
	 */
	public void refreshCache() {
		idIndex = null;
		int i, n;
		
		for (i = 0, n = items.size(); i < n; i++) {
			items.get(i).refreshCache();  
		}		
	}

	public boolean retainAll(Collection<?> c) {
		boolean bRet = items.retainAll(c);
		if (bRet) {
			refreshParentConfig();
		}
		return bRet;
	}

	public boolean removeAll(Collection<?> c) {
		boolean bRet = items.removeAll(c);
		if (bRet) {
			refreshParentConfig();
		}
		return bRet;
	}

	/**
	 * A null item or an index out of range is ignored and returns null. The new item is
	 * re-parented before it replaces the old one.
	 */
	public SystemInfo set(int index, SystemInfo newInfo) {
		SystemInfo oldInfo = null;
		if (newInfo != null && index >= 0 && index < items.size()) {
			newInfo.setParentForLoad(this);
			oldInfo = items.set(index, newInfo);
		}
		if (oldInfo != null) {
			refreshParentConfig();
		}
		return oldInfo;
	}

	/**
	 * Rejects null by returning false without changing anything.
	 */
	public boolean add(SystemInfo o) {
		boolean bRet = false;
		if (o != null) {
			o.setParentForLoad(this);
			bRet = items.add(o);
		}
		if (bRet) {
			refreshParentConfig();
		}
		return bRet;
	}
	
	/**
	 * An unknown id resolves to -1, so remove returns null.
	 */
	public SystemInfo removeById(String strId) {
		return remove(indexOfId(strId));
	}

	/**
	 * Returns true for any non-null item, since every index is accepted once it has been adjusted.
	 */
	public boolean add(int index, SystemInfo newInfo) {
		boolean bRet = false;
		if (newInfo != null) {
			// out-of-range indexes append at the end
			if (index < 0 || index >= items.size()) {
				index = items.size();
			}
			newInfo.setParentForLoad(this);
			bRet = true;
			items.add(index, newInfo);
		}
		if (bRet) {
			refreshParentConfig();
		}
		return bRet;
	}


	/**
	 * Each element goes through add, which re-parents and refreshes. Writing add(sys) || bRet
	 * keeps add from being skipped by short-circuiting once bRet is already true.
	 */
	public boolean addAll(Collection<? extends SystemInfo> c) {
		boolean bRet = false;
		if (c != null) {
			SystemInfo sys;
			Iterator<? extends SystemInfo> ic = c.iterator();
			while (ic.hasNext()) {
				sys = ic.next();
				sys.setParentForLoad(this);
				bRet = add(sys) || bRet;
			}
			if (bRet) {
				refreshParentConfig();
			}
		}
		return bRet;
	}
	public String getXMLTag() {
		return LogUtil.ALLATORIxDEMO("");
	}

	/**
	 * Ignores anything that is not an array. Parsed systems are appended after the existing items,
	 * each created with this collection as its parent.
	 */
	public void onReadJsonValue(JsonValue jVal) {
		SystemInfo info;
		JsonValue jItem;
		JsonArray jArr;
		if (jVal.isArray()) {
			jArr = jVal.getValToArray();
			int i, n;
			for (i = 0, n = jArr.size(); i < n; i++) {
				jItem = jArr.get(i);
				info = new SystemInfo(this);
				info.onReadJsonValue(jItem);
				items.add(info);
			}
		}
	}

	/**
	 * A null value is first replaced with an empty array, so an empty collection saves as [] and
	 * the appends have an array to target.
	 */
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		if (jVal.isNull()) {
			jVal.setValue(new JsonArray());
		}
		for (SystemInfo info : this) {
			jVal.appendArrItemByRef(info.toJsonValue(bExportSpaceAttr));
		}
	}

	/**
	 * Every child element becomes one SystemInfo, whatever its tag name.
	 */
	public void onReadXmlNode(org.dom4j.Element xmlNode) {
		int i, n;
		List<?> list = xmlNode.elements();
		for (i = 0, n = list.size(); i < n; i++) {
			org.dom4j.Element node = (org.dom4j.Element) list.get(i);
			SystemInfo info = new SystemInfo(this);
			info.onReadXmlNode(node);
			items.add(info);
		}
	}

	/**
	 * Appends one child node per system and lets each system write into its own node.
	 */
	public void onSaveXmlNode(org.dom4j.Element xmlNode, boolean bExportSpaceAttr) {
		org.dom4j.Element itemNode;
		for (SystemInfo info : this) {
			itemNode = XmlUtil.appendNode(xmlNode, LogUtil.ALLATORIxDEMO(""));
			info.onSaveXmlNode(itemNode, bExportSpaceAttr);
		}		
	}
	/**
	 * Deep-copies each system through SystemInfo.clone. add then re-parents every copy to the new
	 * collection and refreshes the ModuleConfig that both collections share.
	 */
	@Override
	public SystemInfoColl clone() {
		SystemInfoColl newInfo = new SystemInfoColl(this.parent);
		for (SystemInfo info : this) {
			newInfo.add(info.clone());
		}
		return newInfo;
	}

	public void setParentForLoad(Object parent) {
		this.parent = parent;
	}
}
