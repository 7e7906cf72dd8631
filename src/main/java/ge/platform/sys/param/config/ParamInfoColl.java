/*
 * Holds an ordered list of ParamInfo items behind the Collection interface, adding lookup by
 * parameter id and conversion to and from XML and JSON. The readers build one ParamInfo per XML
 * child element or JSON array entry and append it, and the writers walk the list and emit each
 * item in order. Lookups by id go through a lazily built map from id to list position. Each
 * mutating method that reports a change discards that map, so the next lookup rebuilds it from the
 * current order.
 */
package ge.platform.sys.param.config;

import ge.platform._old.user.ajaxmodel.GetPersonIDForRight;
import ge.platform.client.MDClient;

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

public class ParamInfoColl extends JsonSerializableBase implements java.util.Collection<ParamInfo>,IConvertJsonArray{
    private static final long serialVersionUID = 7090485783409435627L;
    private Vector<ParamInfo> items=new Vector<ParamInfo>();
	/**
	 * Map from parameter id to position in items; null means it must be rebuilt, since any insert
	 * or removal shifts positions.
	 */
	private XHashBase idIndex=null;//(String->Integer)
    @Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
    	Iterator<ParamInfo> it=iterator();
    	while(it.hasNext()){
    		ParamInfo item=it.next();
    		item.onSaveXmlNode(XmlUtil.appendNode(xmlNode, MDClient.getXmlTag("")), bExportSpaceAttr);
    	}
	}
    @Override
    public void onReadJsonValue(JsonValue jVal) {
		if(!jVal.isArray()){
			return;
		}
		JsonArray jArr=jVal.getValToArray();
		int count=jArr.size();
		for (int i = 0; i < count; i++) {
			JsonValue valEle=jArr.get(i);
			ParamInfo item=new ParamInfo();
			item.onReadJsonValue(valEle);
			items.add(item);
		}
	}
    @Override
	public void onReadXmlNode(Element xmlNode) {
    	// Every child element becomes one ParamInfo, appended in document order.
    	List items=xmlNode.elements();
    	int count=items.size();
    	for (int i = 0; i < count; i++) {
			Element item=(Element)items.get(i);
			ParamInfo paramItem=new ParamInfo();
			paramItem.onReadXmlNode(item);
			this.items.add(paramItem);
		}
	}
	public void refreshCache(){
		idIndex=null;
	}
	private void onChanged(){
    	refreshCache();
    }
	/**
	 * Inserts o at index, or appends when index is out of range: with three items, index 7 or -1
	 * both insert at position 3. A null o is refused and returns false with no change.
	 */
	public boolean add(int index,ParamInfo o) {
		boolean bResult=false;
		do{
			if(o==null){
				break;
			}
			if(index < 0 || index >= items.size()){
				index=items.size();
			}
			items.add(index,o);
			bResult=true;
		}while(false);
		if(bResult){
			onChanged();
		}
		return bResult;
	}
	/**
	 * Returns the position of the item whose getParamId equals strId, or -1 if none; the first
	 * call after a change rebuilds idIndex by scanning all items once.
	 */
	private int indexOfId(String strId){
		int iResult=-1;
		if(idIndex==null){
			idIndex=new XHashtable();
			int count=items.size();
			for(int i=0; i < count;i++){
				ParamInfo info=items.get(i);
				idIndex.put(info.getParamId(), i);
			}
		}
		Object valResult=idIndex.get(strId);
		if(valResult != null){
			iResult=ConvertUtil.toInt(valResult);
		}
		return iResult;
	}
	@Override
	public void clear(){
		if(items.size() > 0){
			items.clear();
			onChanged();
		}
	}
	/**
	 * An unknown id yields -1 from indexOfId, which get(int) turns into null.
	 */
	public ParamInfo get(String strId){
		int index=indexOfId(strId);
		return get(index);
	}

	@Override
    public ParamInfoColl clone() {
        ParamInfoColl oNewColl=new ParamInfoColl();
        Iterator<ParamInfo> it=iterator();
        while(it.hasNext()){
            ParamInfo item=it.next();
            // Adds item.clone() for each item, in order, through add, so a null clone would be
            // skipped.
            oNewColl.add(item.clone());
        }
        return oNewColl;
    }
	public int lastIndexOf(ParamInfo o) {
		return items.lastIndexOf(o);
	}
	/**
	 * An out-of-range index returns null and leaves both the list and the id index untouched.
	 */
	public ParamInfo remove(int index) {
		ParamInfo item=null;
		do{
			if(index < 0 || index >= items.size()){
				break;
			}
			item=items.remove(index);
		}while(false);
		if(item != null){
			onChanged();
		}
		return item;
	}
	/**
	 * Replaces the item at index and returns the old one; a null element or an out-of-range index
	 * returns null with no change.
	 */
	public ParamInfo set(int index, ParamInfo element) {
		ParamInfo item=null;
		do{
			if(element==null){
				break;
			}
			if(index < 0 || index >= items.size()){
				break;
			}
			item=items.set(index, element);
		}while(false);
		if(item != null){
			onChanged();
		}
		return item;
	}
	public ParamInfoColl(){
        clear();
    }
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean bResult=items.removeAll(c);
		if(bResult){
			onChanged();
		}
		return bResult;
	}
	@Override
	public boolean add(ParamInfo o) {
		boolean bResult=false;
		do{
			if(o==null){
				break;
			}
			bResult=items.add(o);
		}while(false);
		if(bResult){
			onChanged();
		}
		return bResult;
	}
	public ParamInfo get(int index) {
		if(index >= 0 && index < items.size()){
			return items.get(index);
		}
		return null;
	}
	@Override
	public boolean addAll(Collection<? extends ParamInfo> c) {
		boolean bResult=false;
		do{
			if(c==null){
				break;
			}
			Iterator<? extends ParamInfo> it=c.iterator();
			while(it.hasNext()){
				ParamInfo item=it.next();
				if(add(item)){
					bResult=true;
				}
			}
		}while(false);
		if(bResult){
			onChanged();
		}
		return bResult;
	}
	@Override
	public Iterator<ParamInfo> iterator() {
		return items.iterator();
	}
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// A null value is first replaced with an empty array so items can be appended to it.
		if(jVal.isNull()){
			jVal.setValue(new JsonArray());
		}
    	Iterator<ParamInfo> it=iterator();
    	while(it.hasNext()){
    		ParamInfo item=it.next();
    		jVal.appendArrItemByRef(item.toJsonValue(bExportSpaceAttr));
    	}
	}
	
	public int indexOf(ParamInfo o) {
		return items.indexOf(o);
	}
	@Override
	public int size() {
		return items.size();
	}
	@SuppressWarnings("unused")
	@Override
	public void setParentForLoad(Object parent) {
	}
	
	@Override
	public boolean remove(Object o) {
		boolean bResult=items.remove(o);
		if(bResult){
			onChanged();
		}
		return bResult;
	}
	
	@Override
	public boolean retainAll(Collection<?> c) {
		boolean bResult=items.retainAll(c);
		if(bResult){
			onChanged();
		}
		return bResult;
	}
	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}
	/**
	 * An unknown key gives index -1, so remove returns null and nothing changes.
	 */
	public ParamInfo removeByKey(String strKey){
		return remove(indexOfId(strKey));
	}
	@Override
	public Class<?> getElementClassType(){
		return ParamInfo.class;
	}
	@Override
	public String getXMLTag(){
		return GetPersonIDForRight.getXmlTag("");
	}
	@Override
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}
	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}
	@Override
	public Object[] toArray() {
		return items.toArray();
	}
	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}
}
