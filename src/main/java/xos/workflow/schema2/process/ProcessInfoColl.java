/*
 * Keeps an ordered list of process nodes (events, tasks, gateways, flows, sub-processes and
 * annotations) in a Vector, with a lazily built cache that maps node ids to list positions. The
 * public add, set, remove and clear methods give each new node this collection as its parent and
 * call notifyChanged. notifyChanged drops the id cache and, when the parent is a DefinitionsInfo,
 * asks its schema to refresh. Loading from JSON or XML turns each entry's type name into a
 * concrete node with createNode, lets the node read itself, and appends it straight to the list
 * without notification. Saving writes the nodes back in list order.
 */
package xos.workflow.schema2.process;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.DataConst;
import xos.XmlUtil;
import xos.configuration.PlatformCfg;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonArray;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.workflow.schema2.DefinitionsInfo;
import xos.workflow.schema2.WorkFlowSchema;
import xos.workflow.schema2.process.annotation.ProcessTextAnnotationInfo;
import xos.workflow.schema2.process.event.ProcessEndEventInfo;
import xos.workflow.schema2.process.event.ProcessEndMessageEventInfo;
import xos.workflow.schema2.process.event.ProcessEndSignalEventInfo;
import xos.workflow.schema2.process.event.ProcessEndTerminateEventInfo;
import xos.workflow.schema2.process.event.ProcessIntermediateCatchConditionalEventInfo;
import xos.workflow.schema2.process.event.ProcessIntermediateCatchMessageEventInfo;
import xos.workflow.schema2.process.event.ProcessIntermediateCatchSignalEventInfo;
import xos.workflow.schema2.process.event.ProcessIntermediateCatchTimerEventInfo;
import xos.workflow.schema2.process.event.ProcessIntermediateThrowMessageEventInfo;
import xos.workflow.schema2.process.event.ProcessIntermediateThrowSignalEventInfo;
import xos.workflow.schema2.process.event.ProcessStartConditionalEventInfo;
import xos.workflow.schema2.process.event.ProcessStartEventInfo;
import xos.workflow.schema2.process.event.ProcessStartMessageEventInfo;
import xos.workflow.schema2.process.event.ProcessStartSignalEventInfo;
import xos.workflow.schema2.process.event.ProcessStartTimerEventInfo;
import xos.workflow.schema2.process.flow.ProcessAssociationInfo;
import xos.workflow.schema2.process.flow.ProcessSequenceFlowInfo;
import xos.workflow.schema2.process.gateway.ProcessExclusiveGatewayInfo;
import xos.workflow.schema2.process.gateway.ProcessInclusiveGatewayInfo;
import xos.workflow.schema2.process.gateway.ProcessParallelGatewayInfo;
import xos.workflow.schema2.process.task.ProcessCallActivityTaskInfo;
import xos.workflow.schema2.process.task.ProcessManualTaskInfo;
import xos.workflow.schema2.process.task.ProcessScriptTaskInfo;
import xos.workflow.schema2.process.task.ProcessServiceTaskInfo;
import xos.workflow.schema2.process.task.ProcessUserTaskInfo;

/**
 * Implements Collection by delegating to the Vector. IConvertJsonArray lets the JSON layer treat
 * the collection as an array of ProcessNodeBase elements.
 */
public class ProcessInfoColl extends JsonSerializableBase implements
		Collection<ProcessNodeBase>, IConvertJsonArray {

	private static final long serialVersionUID = -6277849534931483560L;
	
	/**
	 * Backing store. Its order is the order used for saving and for the positions that get, set
	 * and remove take.
	 */
	private Vector<ProcessNodeBase> items = new Vector<ProcessNodeBase>();
	/**
	 * Maps node id to position in items; null means it is stale. indexOfId rebuilds it on the next
	 * lookup, and notifyChanged and refreshCache reset it to null.
	 */
	private XHashBase idIndex = null;
	/**
	 * Owner set through setParentForLoad. getDefinitions uses it only when its runtime class is
	 * exactly DefinitionsInfo.
	 */
	private Object parent = null;
	
	/**
	 * Looks up the index of a node by its id, building the id cache on first use.
	 */
	private int indexOfId(String strId){
		// Stays -1 when the id is not cached. get and remove treat -1 as out of range and return
		// null.
		int index = -1;
		
		if(null == idIndex){
			idIndex = new XHashtable();
			int size = items.size();
			for(int i = 0; i < size; i++){
				ProcessNodeBase item = items.get(i);
				idIndex.put(item.getId(), i);
			}
		}
		// For example, items [A with id "a", B with id "b"] builds a→0 and b→1, so a lookup for
		// "b" yields 1. The stored value is converted back to an int.
		Object o = idIndex.get(strId);
		if(null != o)
			index = ConvertUtil.toInt(o);
		return index;
	}
	
	@Override
	public boolean add(ProcessNodeBase o) {
		boolean okay = false;

		if(null != o){
			// The parent is set before insertion, so the node already points at this collection
			// when notification runs.
			o.setParentForLoad(this);
			okay = items.add(o);
		}
		// A null node is ignored and returns false without notification.
		if(okay){
			notifyChanged();	
		}
		return okay;
	}
	
	public boolean add(int index, ProcessNodeBase o) {
		boolean okay = false;

		if(null != o){
			// An out-of-range index appends instead of throwing. With size 3, index -1 or 7
			// inserts at position 3.
			if(index < 0 || index >= items.size())
				index = items.size();
			o.setParentForLoad(this);
			okay = true;
			items.add(index, o);
		}
		if(okay){
			notifyChanged();	
		}
		return okay;
	}
	
	public ProcessNodeBase set(int index, ProcessNodeBase o) {
		ProcessNodeBase p = null;

		// A null node or an out-of-range index leaves the list unchanged and returns null.
		// Otherwise it returns the node that was replaced.
		if(null != o && index >= 0 && index < items.size()){
			o.setParentForLoad(this);
			p = items.set(index, o);
		}
		if(null != p){
			notifyChanged();
		}
		return p;
	}
	
	/**
	 * (non-Javadoc)
	 * @see Vector#get(int).
	 * @see java.util.Vector#get(int).
	 */
	public ProcessNodeBase get(int index){
		ProcessNodeBase p = null;
		
		// Returns null rather than throwing on a bad index, which lets getById return null for an
		// unknown id.
		if(index >= 0 && index < items.size())
			p = items.get(index);
		return p;
	}
	
	/**
	 * (non-Javadoc)
	 * @see Vector#remove(int).
	 * @see java.util.Vector#remove(int).
	 */
	public ProcessNodeBase remove(int index){
		ProcessNodeBase p = null;
		
		// A bad index, including the -1 from an unknown id, returns null and skips notification.
		if(index >= 0 && index < items.size()){
			p = items.remove(index);
		}
		
		if(null != p){
			notifyChanged();
		}
		return p;
	}
	
	/**
	 * (non-Javadoc)
	 * @see Vector#removeAll(java.util.Collection).
	 * @see java.util.Vector#removeAll(java.util.Collection).
	 */
	@Override
	public boolean removeAll(Collection<?> c) {
		// Notifies only when at least one element was actually removed.
		boolean okay = items.removeAll(c);
		
		if(okay){
			notifyChanged();
		}
		return okay;
	}
	
	/**
	 * (non-Javadoc)
	 * @see Vector#remove(Object).
	 * @see java.util.Vector#remove(Object).
	 */
	@Override
	public boolean remove(Object o) {
		boolean okay = items.remove(o);
		
		if(okay){
			notifyChanged();
		}
		return okay;
	}
	
	/**
	 * (non-Javadoc)
	 * @see Vector#retainAll(java.util.Collection).
	 * @see java.util.Vector#retainAll(java.util.Collection).
	 */
	@Override
	public boolean retainAll(Collection<?> c) {
		boolean okay = items.retainAll(c);

		if(okay){
			notifyChanged();
		}
		return okay;
	}
	
	/**
	 * (non-Javadoc)
	 * @see Vector#clear().
	 * @see java.util.Vector#clear().
	 */
	@Override
	public void clear() {
		// Clearing an already empty collection does not notify.
		if(items.size() > 0){
			items.clear();
			notifyChanged();
		}
	}

	/**
	 * (non-Javadoc)
	 * @see #indexOfId(String).
	 * @see ProcessInfoColl#indexOfId(String).
	 * @see #remove(int).
	 * @see ProcessInfoColl#remove(int).
	 */
	public ProcessNodeBase removeById(String strId) {
		ProcessNodeBase p = null;
		// For an unknown id, indexOfId yields -1, so remove returns null and nothing changes.
		int index = indexOfId(strId);
		p = remove(index);
		return p;
	}
	
	/**
	 * Refines the element's type by its child elements before creating the node.
	 */
	private ProcessNodeBase createNodeForXml(String strType,Element xmlNode){
		
		// The element name is the default type. For four particular element names, the child nodes
		// are checked against several names in order, and the first one found replaces the type
		// name.
		String ss = strType;
		if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			if(null != XmlUtil.findNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""), false)){
				ss=DataConst.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""), false)){
				ss=DataConst.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""), false)){
				ss=DataConst.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""), false)){
				ss=DataConst.ALLATORIxDEMO("");
			}
			
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			if(null != XmlUtil.findNode(xmlNode, 
					DataConst.ALLATORIxDEMO(""), false)){
				ss=PlatformCfg.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					DataConst.ALLATORIxDEMO(""), false)){
				ss=PlatformCfg.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					DataConst.ALLATORIxDEMO(""), false)){
				ss=PlatformCfg.ALLATORIxDEMO("");
			}
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			if(null != XmlUtil.findNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""), false)){
				ss=DataConst.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""), false)){
				ss=DataConst.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""), false)){
				ss=DataConst.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""), false)){
				ss=DataConst.ALLATORIxDEMO("");
			}
			
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			if(null != XmlUtil.findNode(xmlNode, 
					DataConst.ALLATORIxDEMO(""), false)){
				ss=PlatformCfg.ALLATORIxDEMO("");
			} else if(null != XmlUtil.findNode(xmlNode, 
					DataConst.ALLATORIxDEMO(""), false)){
				ss=PlatformCfg.ALLATORIxDEMO("");
			}
		}
		// Null when the chosen name is not known to createNode; onReadXmlNode then skips the
		// element.
		return createNode(ss);
	}
	
	/**
	 * @see ProcessInfoColl#indexOfId(String).
	 * @see ProcessInfoColl#get(int).
	 */
	public ProcessNodeBase getById(String strId){
		// Uses the id cache, so an unknown id gives -1 and get turns it into null.
		return get(indexOfId(strId));
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#lastIndexOf(Object).
	 * @see java.util.Vector#lastIndexOf(Object).
	 */
	public int lastIndexOf(ProcessNodeBase o) {
		return items.lastIndexOf(o);
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#indexOf(Object).
	 * @see java.util.Vector#indexOf(Object).
	 */
	public int indexOf(ProcessNodeBase o) {
		return items.indexOf(o);
	}

	public ProcessInfoColl() {
	}
	
	/**
	 * (non-Javadoc)
	 * @see #clear().
	 * @see ProcessInfoColl#clear().
	 * @see #setParentForLoad(Object).
	 * @see ProcessInfoColl#setParentForLoad(Object).
	 */
	public ProcessInfoColl(Object oParent) {
		// The list is empty at this point, so clear does not notify. Only the parent assignment
		// has an effect.
		clear();
		setParentForLoad(oParent);
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#toArray().
	 * @see java.util.Vector#toArray().
	 */
	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#contains(Object).
	 * @see java.util.Vector#contains(Object).
	 */
	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#containsAll(java.util.Collection).
	 * @see java.util.Vector#containsAll(java.util.Collection).
	 */
	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#addAll(java.util.Collection).
	 * @see java.util.Vector#addAll(java.util.Collection).
	 */
	@Override
	public boolean addAll(Collection<? extends ProcessNodeBase> c) {
		boolean okay = false;
		// A null collection returns false with no change.
		if(null != c){
			Iterator<? extends ProcessNodeBase> iterator = c.iterator();
			while(iterator.hasNext()){
				ProcessNodeBase p = iterator.next();
				// The parent is set here and again inside add.
				p.setParentForLoad(this);
				// add(p) is evaluated before okay, so every element is still added after the first
				// success. Swapping the operands would short-circuit and skip the remaining
				// elements.
				if(add(p) || okay)
					okay = true;
					
			}
			// Each successful add has already notified. This makes one more call once at least one
			// element was added.
			if(okay){
				notifyChanged();	
			}
		}
		return okay;
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#isEmpty().
	 * @see java.util.Vector#isEmpty().
	 */
	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#size().
	 * @see java.util.Vector#size().
	 */
	@Override
	public int size() {
		return items.size();
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#iterator().
	 * @see java.util.Vector#iterator().
	 */
	@Override
	public Iterator<ProcessNodeBase> iterator() {
		// Returns the Vector's own iterator. Removing through it changes items directly, without
		// notifyChanged or a reset of idIndex.
		return items.iterator();
	}

	/**
	 * (non-Javadoc)
	 * @see Vector#toArray(Object[]).
	 * @see java.util.Vector#toArray(Object[]).
	 */
	@Override
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}

	@Override
	public Class<?> getElementClassType() {
		// Element type reported to the JSON array conversion.
		return ProcessNodeBase.class;
	}

	@Override
	public String getXMLTag() {
		return DataConst.ALLATORIxDEMO("");
	}

	@Override
	public void onReadJsonValue(JsonValue jVal) {
		// A non-array value is ignored. Existing items are not cleared first, so loading appends
		// to current content.
		if(jVal.isArray()){
			JsonArray jArr = jVal.getValToArray();
			int iCount = jArr.size();
			for(int i = 0; i < iCount; i++){
				JsonValue jv = jArr.get(i);
				// The type name comes from an attribute of each entry. An unrecognized name makes
				// createNode return null, and the entry is skipped.
				String s = jv.getAttrValue(PlatformCfg.ALLATORIxDEMO(""), "").getValToString();
				ProcessNodeBase p = createNode(s);
				if(null != p){
					// The parent is set before the node reads itself, so it can reach this
					// collection while loading.
					p.setParentForLoad(this);
					p.onReadJsonValue(jv);
					// Appended directly to items rather than through add, so loading triggers no
					// notification or schema refresh.
					items.add(p);
				}
			}
		}
	}

	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// A null target becomes an empty array first, so an empty collection saves as an empty
		// array rather than null.
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
		Iterator<ProcessNodeBase> it = iterator();
		while(it.hasNext()){
			ProcessNodeBase p = it.next();
			// Each node serializes itself, and the result is appended by reference in list order.
			JsonValue jv = p.toJsonValue(bExportSpaceAttr);
			jVal.appendArrItemByRef(jv);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onReadXmlNode(Element xmlNode) {
		
		// Every child element is visited in document order. Those that createNodeForXml cannot map
		// are skipped.
		List elems = xmlNode.elements();

		int size = elems.size();

		for(int i = 0; i < size; i++){

			Element e = (Element)elems.get(i);			
			String name = e.getName();
			ProcessNodeBase p = createNodeForXml(name,e);
			if(null != p){
				p.setParentForLoad(this);
				p.onReadXmlNode(e);
				items.add(p);
			}
		}
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		Iterator<ProcessNodeBase> it = iterator();
		while(it.hasNext()){
			ProcessNodeBase p = it.next();
			// Every node gets a new child element under the same tag, and the node writes its own
			// content into it.
			Element e = XmlUtil.appendNode(xmlNode, 
					PlatformCfg.ALLATORIxDEMO(""));
			p.onSaveXmlNode(e, bExportSpaceAttr);
		}
	}

	@Override
	public void setParentForLoad(Object oParent) {
		parent=oParent;
	}
	
	@Override
	public ProcessInfoColl clone() {
		// The copy shares this collection's parent. Each node is cloned, and each add on the copy
		// notifies, which refreshes the same schema when that parent is a DefinitionsInfo.
		ProcessInfoColl coll = new ProcessInfoColl(parent);
		Iterator<ProcessNodeBase> it = iterator();
		while(it.hasNext()){
			ProcessNodeBase p = it.next();
			ProcessNodeBase pp = p.clone();
			coll.add(pp);
		}
		return coll;
	}
	
	public DefinitionsInfo getDefinitions(){
		DefinitionsInfo definitions = null;
		
		// An exact class comparison, so a parent that is a subclass of DefinitionsInfo gives null.
		// getSchema then gives null, and no schema refresh happens.
		if(null != parent && parent.getClass() == DefinitionsInfo.class){
			definitions=(DefinitionsInfo)parent;
		}
		return definitions;
	}
	
	public WorkFlowSchema getSchema(){
		WorkFlowSchema schema = null;
		
		DefinitionsInfo definitions = getDefinitions();
		if(null != definitions){
			// Returns null whenever the parent is not a DefinitionsInfo.
			schema=definitions.getSchema();
		}
		return schema;
	}
	
	private void notifyChanged(){
		// Positions shift after any change, so the cache must be dropped. Removing index 0 from
		// [a, b] moves "b" from 1 to 0.
		idIndex=null;
		WorkFlowSchema schema = getSchema();
		if(null != schema){
			// Without a reachable schema, only the local id cache is reset.
			schema.refreshCache();
		}
	}

	/**
	 * (non-Javadoc)
	 * @see ProcessNodeBase#refreshCache().
	 * @see xos.workflow.schema2.process.ProcessNodeBase#refreshCache().
	 */
	public void refreshCache(){
		// Drops the local id cache and cascades to every node. Unlike notifyChanged, it does not
		// call the schema's refreshCache.
		idIndex=null;
		int size = items.size();
		for(int i = 0; i < size; i++){
			ProcessNodeBase p = items.get(i);
			p.refreshCache();
		}
	}
	
	public boolean valid(StringBuilder strErrorBuild){
		return true;
	}
	
	/**
	 * Creates an empty node for the given type name, or null for an unknown one.
	 */
	private ProcessNodeBase createNode(String strType){
		
		// Compares the type name against the known constants in order, and the first match decides
		// the class. A name that matches none returns null, and both loaders skip that entry.
		ProcessNodeBase p = null;
		if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessStartConditionalEventInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessStartEventInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessStartMessageEventInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessStartSignalEventInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessStartTimerEventInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessEndEventInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessEndMessageEventInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessEndSignalEventInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessEndTerminateEventInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessIntermediateCatchConditionalEventInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessIntermediateCatchMessageEventInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessIntermediateCatchSignalEventInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessIntermediateCatchTimerEventInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessIntermediateThrowMessageEventInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessIntermediateThrowSignalEventInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessUserTaskInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessServiceTaskInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessScriptTaskInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessManualTaskInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessCallActivityTaskInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessSubProcessInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessSequenceFlowInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessAssociationInfo();
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessExclusiveGatewayInfo();	
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessParallelGatewayInfo();	
		}else if(strType.equals(PlatformCfg.ALLATORIxDEMO(""))){
			p = new ProcessInclusiveGatewayInfo();
		}else if(strType.equals(DataConst.ALLATORIxDEMO(""))){
			p = new ProcessTextAnnotationInfo();
		}
		return p;
	}
}
