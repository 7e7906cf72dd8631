/*
 * Holds one workflow definition: its id, name, ownership and authorship strings, plus child
 * collections for attributes, messages, signals and processes, and a diagram. It converts itself
 * to and from dom4j XML elements and JsonValue trees through helpers inherited from
 * JsonSerializableBase. clear() resets every field and then asks the owning WorkFlowSchema to
 * refresh its cache; that schema is reachable only when the parent is a DefinitionsInfoColl. A
 * per-instance CacheHash holds keyed values, and refreshCache() empties it together with the
 * attribute and process caches. clone() builds a deep copy whose children point back at the copy.
 */
package xos.workflow.schema2;

import org.dom4j.Element;

import xos.HtmlUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.ByteBuilder;
import xos.lang.XHashtable;
import xos.lang.XOSIResult;
import xos.thread.CacheHash;
import xos.workflow.schema2.general.IdNameItemColl;
import xos.workflow.schema2.process.ProcessInfoColl;
import xos.workflow.schema2.process.ProcessNodeBase;

@SuppressWarnings("rawtypes")
public class DefinitionsInfo  extends JsonSerializableBase implements IConvertJsonObject {

	private static final long serialVersionUID = 3471925834105146557L;
	/**
	 * Per-instance keyed cache. clone() and the constructors never copy it, so every new or cloned
	 * instance starts with an empty cache.
	 */
	private CacheHash cache = new CacheHash();
	
	/**
	 * The JSON key "id" maps to elementId, which getId/setId expose.
	 */
	@JsonField(name="id")
	private String elementId;
	@JsonField(name="name")
	private String name;
	@JsonField(name="entUID")
	private String entUID;
	@JsonField(name="packageUID")
	private String packageUid;
	@JsonField(name="editLevel")
	private String editLevel;
	@JsonField(name="pubStatus")
	private String pubStatus;
	@JsonField(name="creationTime")
	private String creationTime;
	@JsonField(name="creationUserId")
	private String creationUserId;
	@JsonField(name="creationUserName")
	private String creationUserName;
	@JsonField(name="lastWriteTime")
	private String lastWriteTime;
	@JsonField(name="lastWriteUserId")
	private String lastWriteUserId;
	@JsonField(name="lastWriteUserName")
	private String lastWriteUserName;
	@JsonField(name="desc")
	private String desc;
	@JsonField(name="attrs")
	private ProcessAttrInfoColl attrs;
	@JsonField(name="messages")
	private IdNameItemColl messages;
	@JsonField(name="signals")
	private IdNameItemColl signals;
	@JsonField(name="process")
	private ProcessInfoColl process;
	@JsonField(name="diagram")
	private ProcessDiagramInfo diagram;
	
	/**
	 * Set only through setParentForLoad. getSchema uses it only when its runtime class is exactly
	 * DefinitionsInfoColl.
	 */
	private Object parent = null;
	
	/**
	 * 根据id获得StartEventHas
	 */
	public XHashtable getStartEventHas(){
		XHashtable hashtable = new XHashtable();
		ProcessInfoColl processes = getProcess();
		int size = processes.size();
		for(int i=0;i<size; i++){
			ProcessNodeBase node = processes.get(i);
			if(node.getXMLTag().equals(ByteBuilder.ALLATORIxDEMO(""))){
				hashtable.put(node.getId(),node);
			}
		}
		return hashtable;
	}
	
	/**
	 * clear() runs before the parent is stored. At that point parent is still null, so
	 * refreshSchemaCache finds no schema and does nothing; the parent is attached afterwards.
	 */
	public DefinitionsInfo(Object oParent){
		this.clear();
		setParentForLoad(oParent);
	}
	public DefinitionsInfo(){
		this.clear();
	}
	@Override
	public DefinitionsInfo clone(){
		DefinitionsInfo info = new DefinitionsInfo(parent);
		info.elementId = elementId;
		info.name = name;
		info.entUID = entUID;
		info.editLevel = editLevel;
		info.packageUid = packageUid;
		info.pubStatus = pubStatus;
		info.attrs = attrs.clone();
		info.attrs.setParentForLoad(info);
		info.messages = messages.clone();
		info.messages.setParentForLoad(info);
		info.signals = signals.clone();
		info.signals.setParentForLoad(info);
		info.process = process.clone();
		info.process.setParentForLoad(info);
		info.diagram = diagram.clone();
		info.diagram.setParentForLoad(info);
		info.creationTime = creationTime;
		info.creationUserId = creationUserId;
		info.creationUserName = creationUserName;
		info.lastWriteTime = lastWriteTime;
		info.lastWriteUserId = lastWriteUserId;
		info.lastWriteUserName = lastWriteUserName;
		info.desc = desc;
		return info;
	}
	/**
	 * Returns null when there is no parent or the parent is any other class. Because of the exact
	 * getClass() comparison, this includes subclasses of DefinitionsInfoColl.
	 */
	public WorkFlowSchema getSchema(){
		WorkFlowSchema schema = null;
		if(parent != null){
			if(parent.getClass()==DefinitionsInfoColl.class){
				DefinitionsInfoColl coll = (DefinitionsInfoColl)parent;
				if(coll != null){
					schema = coll.getSchema();
				}
			}
		}
		return schema;
	
	}	
	/**
	 * Lets the owning schema discard lookups derived from this definition's old contents.
	 */
	private void refreshSchemaCache(){
		WorkFlowSchema schema = getSchema();
		if(schema != null){
			schema.refreshCache();
		}
	}

	@Override
	public void clear(){
		elementId = "";
		name = "";
		entUID = "";
		packageUid = "";
		editLevel = "";
		pubStatus = "";
		attrs = new ProcessAttrInfoColl(this);
		messages = new IdNameItemColl();
		signals = new IdNameItemColl();
		process = new ProcessInfoColl(this);
		diagram = new ProcessDiagramInfo(this);
		creationTime = "";
		creationUserId = "";
		creationUserName = "";
		lastWriteTime = "";
		lastWriteUserId = "";
		lastWriteUserName = "";
		desc = "";
		// Runs last so the schema refresh sees the already-emptied state.
		refreshSchemaCache();
	}

	/**
	 * 创建人ID
	 * @param strVal
	 */
	public void setCreationUserId(String strVal){
		creationUserId = strVal;
	}
	
	/**
	 * 最后修改人ID
	 * @param strVal
	 */
	public void setLastWriteUserId(String strVal){
		lastWriteUserId = strVal;
	}
	
	/**
	 * 创建人姓名
	 * @param strVal
	 */
	public void setCreationUserName(String strVal){
		creationUserName = strVal;
	}
	
 /**
  * 最后修改姓名
  * @param strVal
  */
	public void setLastWriteUserName(String strVal){
		lastWriteUserName = strVal;
	}
	/**
	 * 创建人ID
	 */
	public String getCreationUserId(){
		return creationUserId;
	}
	
	/**
	 * 最后修改人ID
	 */
	public String getLastWriteUserId(){
		return lastWriteUserId;
	}
	
	/**
	 * 创建人姓名
	 */
	public String getCreationUserName(){
		return creationUserName;
	}
	
 /**
  * 最后修改姓名
  */
	public String getLastWriteUserName(){
		return lastWriteUserName;
	}

	public String getPubStatus() {
		return pubStatus;
	}
	public void setPubStatus(String pubStatus) {
		this.pubStatus = pubStatus;
	}
	public String getEditLevel() {
		return editLevel;
	}
	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return desc;
	}
	public String getId() {
		return elementId;
	}
	public void setId(String id) {
		this.elementId = id;
	}
	/**
	 * Delegates to CacheHash and returns whatever that store reports for the insertion.
	 */
	public boolean addCache(String key, Object value){
		return cache.addCache(key, value);
	}
	public Object getCache(String key){
		return cache.getCache(key);
	}
	public void removeCache(String key){
		cache.remove(key);
	}
	
	@Override
	public void setParentForLoad(Object oParent){
		parent = oParent;
	}
	/**
	 * 刷新缓存
	 */
	public void refreshCache(){
		cache.clear();
		attrs.refreshCache();
		process.refreshCache();

	}
	/**
	 * 复制一份数据
	 * @return
	 */
	public DefinitionsInfo copy(){
		return DefinitionsInfoUtil.copy(this);
	}

	@Override
	public String getXMLTag() {
		return HtmlUtil.ALLATORIxDEMO("");
	}
	@Override
	public void onSaveXmlNode(Element node, boolean bIgnoreTag){
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),elementId,bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),name,bIgnoreTag);
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),entUID,bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),packageUid,bIgnoreTag);
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),editLevel,bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),pubStatus,bIgnoreTag);
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),creationTime,bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),creationUserId,bIgnoreTag);
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),creationUserName,bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),lastWriteTime,bIgnoreTag);
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),lastWriteUserId,bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),lastWriteUserName,bIgnoreTag);
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),desc,bIgnoreTag);
		// These four entries take constant values from ByteBuilder instead of fields, so every
		// save emits them whatever the object's state.
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),ByteBuilder.ALLATORIxDEMO(""),bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),ByteBuilder.ALLATORIxDEMO(""),bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),ByteBuilder.ALLATORIxDEMO(""),bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),ByteBuilder.ALLATORIxDEMO(""),bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),attrs,bIgnoreTag);
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),messages,bIgnoreTag);
		this.setXmlValue(node, HtmlUtil.ALLATORIxDEMO(""),signals,bIgnoreTag);
		this.setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""),process,bIgnoreTag);
	}
	@Override
	public void onReadXmlNode(Element node) {
		elementId= getXmlValue(node,HtmlUtil.ALLATORIxDEMO(""),"");
		name= getXmlValue(node,ByteBuilder.ALLATORIxDEMO(""),"");
		entUID= getXmlValue(node,HtmlUtil.ALLATORIxDEMO(""),"");
		packageUid= getXmlValue(node,ByteBuilder.ALLATORIxDEMO(""),"");
		editLevel= getXmlValue(node,HtmlUtil.ALLATORIxDEMO(""),ByteBuilder.ALLATORIxDEMO(""));
		pubStatus= getXmlValue(node,HtmlUtil.ALLATORIxDEMO(""),"");
		creationTime= getXmlValue(node,ByteBuilder.ALLATORIxDEMO(""),"");
		creationUserId= getXmlValue(node,HtmlUtil.ALLATORIxDEMO(""),"");
		creationUserName= getXmlValue(node,ByteBuilder.ALLATORIxDEMO(""),"");
		lastWriteTime= getXmlValue(node,HtmlUtil.ALLATORIxDEMO(""),"");
		lastWriteUserId= getXmlValue(node,ByteBuilder.ALLATORIxDEMO(""),"");
		lastWriteUserName= getXmlValue(node,HtmlUtil.ALLATORIxDEMO(""),"");
		desc= getXmlValue(node,ByteBuilder.ALLATORIxDEMO(""),"");
		getXmlValueToObj(node,HtmlUtil.ALLATORIxDEMO(""),attrs);
		getXmlValueToObj(node,ByteBuilder.ALLATORIxDEMO(""),messages);
		getXmlValueToObj(node,HtmlUtil.ALLATORIxDEMO(""),signals);
		getXmlValueToObj(node,ByteBuilder.ALLATORIxDEMO(""),process);
	}
	
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bIgnoreTag) {
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),elementId,bIgnoreTag);
		this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),name,bIgnoreTag);
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),entUID,bIgnoreTag);
		this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),packageUid,bIgnoreTag);
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),editLevel,bIgnoreTag);
		this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),pubStatus,bIgnoreTag);
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),creationTime,bIgnoreTag);
		this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),creationUserId,bIgnoreTag);
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),creationUserName,bIgnoreTag);
		this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),lastWriteTime,bIgnoreTag);
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),lastWriteUserId,bIgnoreTag);
		this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),lastWriteUserName,bIgnoreTag);
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),desc,bIgnoreTag);
		this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),attrs,bIgnoreTag);
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),messages,bIgnoreTag);
		this.setAttrValue(jVal, ByteBuilder.ALLATORIxDEMO(""),signals,bIgnoreTag);
		this.setAttrValue(jVal, HtmlUtil.ALLATORIxDEMO(""),process,bIgnoreTag);
	}
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		elementId= getAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),("")).getValToString();
		name= getAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""),("")).getValToString();
		entUID= getAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),("")).getValToString();
		packageUid= getAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""),("")).getValToString();
		editLevel= getAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),("")).getValToString();
		pubStatus= getAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""),("")).getValToString();
		creationTime= getAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),("")).getValToString();
		creationUserId= getAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""),("")).getValToString();
		creationUserName= getAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),("")).getValToString();
		lastWriteTime= getAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""),("")).getValToString();
		lastWriteUserId= getAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),("")).getValToString();
		lastWriteUserName= getAttrValue(jVal,HtmlUtil.ALLATORIxDEMO(""),("")).getValToString();
		desc= getAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),("")).getValToString();
		getAttrValueToObj(jVal,HtmlUtil.ALLATORIxDEMO(""),attrs);
		getAttrValueToObj(jVal,ByteBuilder.ALLATORIxDEMO(""),messages);
		getAttrValueToObj(jVal,HtmlUtil.ALLATORIxDEMO(""),signals);
		getAttrValueToObj(jVal,ByteBuilder.ALLATORIxDEMO(""),process);
	}
	/**
	 * 校验内容是否是正确的.
	 * @param strErrorBuild 错误时的错误信息
	 */
	public boolean valid(StringBuilder strErrorBuild){

		return true;
	}

	/**
	 * Delegates the check to DefinitionsInfoUtil, passing bValidRel through, and returns its
	 * XOSIResult.
	 */
	public XOSIResult valid(boolean bValidRel){
		return DefinitionsInfoUtil.valid(this, bValidRel);
	}
	

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}

	public String getEntUID() {
		return entUID;
	}
	/**
	 * Backs the packageUid field, which is serialized under the JSON key "packageUID".
	 */
	public String getPackageUID() {
		return packageUid;
	}
	public void setEntUID(String entUID) {
		this.entUID = entUID;
	}
	public void setPackageUID(String packageUID) {
		this.packageUid = packageUID;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public String getLastWriteTime() {
		return lastWriteTime;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
	public void setLastWriteTime(String lastWriteTime) {
		this.lastWriteTime = lastWriteTime;
	}
	/**
	 * Returns the live collection, not a copy, so callers' changes alter this definition directly.
	 */
	public ProcessAttrInfoColl getAttrs() {
		return attrs;
	}
	public IdNameItemColl getMessages() {
		return messages;
	}
	public IdNameItemColl getSignals() {
		return signals;
	}
	/**
	 * Returns the live process collection that getStartEventHas scans.
	 */
	public ProcessInfoColl getProcess() {
		return process;
	}
	public ProcessDiagramInfo getDiagram() {
		return diagram;
	}



}
