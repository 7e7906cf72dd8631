/*
 * Keeps an ordered list of ListFormView objects behind the Collection interface, with a lazily
 * built map from view id to position for lookups by id. Each change made through add, set, remove,
 * retainAll, removeAll or a non-empty clear drops that map. It then asks the owning schema,
 * reached through the parent ListForm and its entity, to refresh its cache. Loading from XML or
 * JSON appends new views that have this collection as parent and triggers no refresh. Saving
 * writes each view as one array item or one child node.
 */
package xos.metadata.schema2.entity.form.list;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.XmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema2.EntInfo;
import xos.metadata.schema2.MetadataSchema;
import xos.net.service.ServiceThreadBase;

/**
 * 列表视图集合<br>
 *
 */
public class ListFormViewColl extends JsonSerializableBase implements Collection<ListFormView>, IConvertJsonArray {

	private static final long serialVersionUID = -4936921766261606895L;

	// 数据缓存
	private Vector<ListFormView> items = new Vector<ListFormView>();

	// ID索引
	private XHashBase keyIndex = null;

	// 缓存父对象
	private Object parent = null;

	// 对应的数据实体
	private EntInfo entity = null;

	// 根据位置移除数据
	public ListFormView remove(int index) {
		// An index out of range, including the -1 that removeByKey gets for an unknown id, returns
		// null and changes nothing.
		ListFormView retValue = null;
		// 判断位置的有效性
		if (index >= 0 && index < this.items.size())
			// 移除数据
			retValue = this.items.remove(index);
		if (retValue != null)
			this.refreshSchemaCache();
		return retValue;
	}

	// 清空列表
	@Override
	public void clear() {
		// 判断数据数量
		int count = this.items.size();
		if (count > 0) {
			// 清空缓存
			this.items.clear();
			// 刷新模型内置缓存
			this.refreshSchemaCache();
		}
	}

	// 刷新模型内置缓存
	private void refreshSchemaCache() {
		// The id map must be dropped because positions shift after any change; indexOfKey rebuilds
		// it on next use.
		this.keyIndex = null;
		// 获取所属的模型对象，如果模型对象存在，则刷新模型内置缓存
		MetadataSchema schema = this.getSchema();
		if (schema != null)
			schema.refreshCache();
	}

	// 根据ID获取数据项位置
	private int indexOfKey(String strId) {
		// The first lookup after a change rebuilds the map by walking the items in order and
		// storing each view id with its position; an id that is not in the map gives -1.
		int retValue = -1;
		// 判断ID索引对象是否有效
		if (this.keyIndex == null) {
			// 创建ID索引对象
			this.keyIndex = new XHashtable();
			// 遍历所有数据，进行初始化
			Integer size = this.items.size();
			for (Integer index = 0; index < size; index++) {
				ListFormView item = this.items.get(index);
				this.keyIndex.put(item.getViewId(), index);
			}
		}
		// 获取数据,如果不为空，返回整数值
		Object findValue = this.keyIndex.get(strId);
		if (findValue != null)
			retValue = ConvertUtil.toInt(findValue);
		// 返回查找的位置
		return retValue;
	}

	// 修改数据
	public ListFormView set(int index, ListFormView o) {
		// A null item or an index out of range leaves the list unchanged and returns null; the new
		// item's parent is not set here.
		ListFormView itemOld = null;
		// 保存新数据
		if (o != null && index >= 0 && index < this.items.size())
			itemOld = this.items.set(index, o);
		// 判断查找的数据是否存在,如果不存在，新数据已经成功加入到集合中，需要刷新模型缓存
		if (itemOld != null)
			this.refreshSchemaCache();
		// 返回修改后移除的老数据
		return itemOld;
	}

	// 根据ID获取数据项
	public ListFormView get(String strId) {
		// An unknown id gives -1, which get(int) turns into null.
		Integer index = this.indexOfKey(strId);
		return this.get(index);
	}

	// 移除数据
	@Override
	public boolean remove(Object o) {
		boolean isRet = this.items.remove(o);
		if (isRet)
			this.refreshSchemaCache();
		return isRet;
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// 如果输入的JSON值为空，则设置为数组类型
		if (jVal.isNull())
			jVal.setValue(new JsonArray());
		// 遍历数据集合，将所有数据存放到JSON数组中
		for (ListFormView item : this) {
			JsonValue tmpVal = item.toJsonValue(bExportSpaceAttr);
			jVal.appendArrItemByRef(tmpVal);
		}
	}

	// 判断是否包含全部指定数据
	@Override
	public boolean containsAll(Collection<?> c) {
		return this.items.containsAll(c);
	}

	// 根据位置获取数据项
	public ListFormView get(int index) {
		ListFormView retValue = null;
		// 判断查找的位置是否合法
		if (index >= 0 && index < this.items.size())
			retValue = this.items.get(index);
		// 返回查找的数据
		return retValue;
	}

	// 刷新模型内置缓存
	public void refreshCache() {
		// 重置ID索引
		this.keyIndex = null;
		// 遍历数据集合
		Integer size = this.items.size();
		// Does not touch the schema: it only clears the id map and passes the refresh down to each
		// view, which refreshes its columns.
		for (Integer index = 0; index < size; index++) {
			ListFormView item = this.items.get(index);
			item.refreshCache();
		}
	}

	// 只保留指定数据
	@Override
	public boolean retainAll(Collection<?> c) {
		boolean isRet = this.items.retainAll(c);
		if (isRet)
			this.refreshSchemaCache();
		return isRet;
	}

	// 在指定位置插入一项
	public boolean add(int index, ListFormView o) {
		boolean isRet = false;
		// 判断新加入的数据是否有效
		if (o != null) {
			// 计算存放对象的位置
			int addIndex = (index < 0 || index >= this.items.size()) ? this.items.size() : index;
			// 将数据存放到集合中
			this.items.add(addIndex, o);
			// 设置调整标识
			isRet = true;
		}
		if (isRet)
			this.refreshSchemaCache();
		// 返回添加结果
		return isRet;
	}

	// 获取对应的数据实体
	public EntInfo getEntity() {
		// 如果父对象已经赋值，并且父对象类型正确，则获取对应的实体模型对象，并存放到缓存变量中
		if (this.entity == null && this.parent != null && this.parent.getClass() == ListForm.class) {
			// As in ListFormView, the parent must be exactly ListForm; a found entity stays cached
			// until setParentForLoad is called.
			ListForm listForm = (ListForm) this.parent;
			if (listForm != null)
				this.entity = listForm.getEntity();
		}
		// 返回实体模型对象
		return this.entity;
	}

	// 加载后设置父对象
	@Override
	public void setParentForLoad(Object parent) {
		this.parent = parent;
		this.entity = null;
	}

	// 构造函数，并设置父对象
	public ListFormViewColl(Object parent) {
		// Parent is still null and items is empty here, so clear does nothing; the no-argument
		// constructor skips both calls and leaves parent null.
		this.clear();
		this.setParentForLoad(parent);
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		// 获取子节点
		List nodesList = xmlNode.elements();
		// 遍历这些节点
		Integer count = nodesList.size();
		for (Integer index = 0; index < count; index++) {
			// Views go straight into items rather than through add, so no schema refresh runs
			// while loading, and any items already present stay ahead of the loaded ones.
			Element item = (Element) nodesList.get(index);
			// 创建列表视图对象
			ListFormView listView = new ListFormView(this);
			// 加载节点数据
			listView.onReadXmlNode(item);
			// 将数据存放到集合中
			this.items.add(listView);
		}
	}

	@Override
	public ListFormViewColl clone() {
		// The copy shares this parent and receives a clone of each view through add, so each
		// addition refreshes the schema when one is reachable.
		ListFormViewColl coll = new ListFormViewColl(this.parent);
		for (ListFormView view : this)
			coll.add(view.clone());
		return coll;
	}

	// 构造函数
	public ListFormViewColl() {
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// 判断读入的值对象，如果该对象为JSON数组，则读入其中
		if (jVal.isArray()) {
			// Input that is not an array is ignored, leaving the collection as it was.
			JsonArray jArr = jVal.getValToArray();
			// 遍历数组中的所有JSON值，存放到集合中
			Integer count = jArr.size();
			for (Integer index = 0; index < count; index++) {
				// 获取JSON值，创建列表视图对象，并加载数据
				JsonValue item = jArr.get(index);
				ListFormView listView = new ListFormView(this);
				// 加载JSON值
				listView.onReadJsonValue(item);
				// 保存加载的对象到集合中
				this.items.add(listView);
			}
		}
	}

	// 校验数据
	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		// 遍历所有数据，将数据保存到XML节点中
		for (ListFormView item : this) {
			// 创建子节点并保存数据到子节点中
			item.onSaveXmlNode(XmlUtil.appendNode(xmlNode, ServiceThreadBase.decodeString("")), bExportSpaceAttr);
		}
	}

	@Override
	public boolean add(ListFormView o) {
		boolean isRet = false;
		// 判断新加入的数据是否有效
		if (o != null)
			// 将数据存放到集合中
			isRet = this.items.add(o);
		if (isRet)
			this.refreshSchemaCache();
		// 返回添加结果
		return isRet;
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return this.items.toArray(a);
	}

	@Override
	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	// 添加集合
	@Override
	public boolean addAll(Collection<? extends ListFormView> c) {
		boolean isRet = false;
		// 判断需要添加的数据是否为空
		if (c != null) {
			// 遍历集合中的所有数据
			Iterator<? extends ListFormView> it = c.iterator();
			// isRet ends true once any item has been added, and null items are skipped by add.
			// Each successful add already refreshes the schema, and one more refresh follows at
			// the end.
			while (it.hasNext()) {
				// 获取数据
				ListFormView item = it.next();
				// 保存数据
				if (this.add(item) || isRet)
					isRet = true;
				else
					isRet = false;
			}
		}
		if (isRet)
			this.refreshSchemaCache();
		return isRet;
	}

	// 获取所属的模型对象
	public MetadataSchema getSchema() {
		// 获取实体模型对象，如果不为空，返回实体模型对象获取实体所属的模型
		EntInfo entInfo = this.getEntity();
		// 直接返回实体所属的模型
		return entInfo != null ? entInfo.getSchema() : null;
	}

	// 移除符合条件的对象
	public ListFormView removeByKey(String strKey) {
		// An unknown key gives index -1, so nothing is removed and null is returned.
		int index = this.indexOfKey(strKey);
		return this.remove(index);
	}

	@Override
	public Class<?> getElementClassType() {
		return ListFormView.class;
	}

	@Override
	public String getXMLTag() {
		return XHashBase.decodeString("");
	}

	@Override
	public Iterator<ListFormView> iterator() {
		// Removing through this iterator changes items directly, without the id map reset and
		// schema refresh that remove performs.
		return this.items.iterator();
	}

	// 判断是否存在指定数据
	@Override
	public boolean contains(Object o) {
		return this.items.contains(o);
	}

	// 根据对象获取对象的最后一个匹配位置
	public int lastIndexOf(ListFormView o) {
		return this.items.lastIndexOf(o);
	}

	// 移除所有指定数据
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean isRet = this.items.removeAll(c);
		if (isRet)
			this.refreshSchemaCache();
		return isRet;
	}

	@Override
	public Object[] toArray() {
		return this.items.toArray();
	}

	// 查找对象所在的第一个位置
	public int indexOf(ListFormView o) {
		return this.items.indexOf(o);
	}

	@Override
	public int size() {
		return this.items.size();
	}
}
