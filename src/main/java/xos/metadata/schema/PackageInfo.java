/*
 * Holds one relationship package's descriptive attributes and a nested collection of child
 * packages, and reads and writes them as JSON or XML through the JsonSerializableBase helpers. The
 * package reaches its MetadataSchema by climbing parents. A PackageInfo whose parent is a
 * PackageInfoColl asks that collection, which either is owned by the schema or asks its own owning
 * PackageInfo. Changing packageUID or packageId, and calling clear, ask the schema to refresh its
 * cache. Entity queries take the schema's entity list, keep those whose package UID equals this
 * package's, and can further filter by lower-cased entity type.
 */
package xos.metadata.schema;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import xos.JsonUtil;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.thread.CacheHash;

/**关系包信息类*/
public class PackageInfo extends JsonSerializableBase implements IConvertJsonObject{

	/**空构造函数*/
	public PackageInfo(){
		// clear runs before any parent is set, so its refreshSchema call finds no schema and only
		// initialises the fields and the child collection.
		clear();
	}
	
	/**具有父节点的构造函数*/
	public PackageInfo(Object oParent){
		clear();
		
		// The parent is assigned after clear, so constructing a package never triggers a schema
		// refresh.
		setParentForLoad(oParent);
	}
	
	private static final long serialVersionUID = -1740670571868406748L;

	/**
	 * Returns the owning schema only when the parent's runtime class is exactly PackageInfoColl;
	 * any other parent, a subclass of it, or no parent gives null. The collection then resolves
	 * upward, so a package nested one level down reaches the schema through PackageInfoColl, then
	 * PackageInfo, then PackageInfoColl, then MetadataSchema.
	 */
	public MetadataSchema getSchema(){
		MetadataSchema schema = null;
		if(parent != null){
			if(parent.getClass() == PackageInfoColl.class){
				PackageInfoColl oParent = (PackageInfoColl)parent;
				if(oParent != null){
					schema = oParent.getSchema();
				}
			}
		}
		return schema;
	}

	/**
	 * Passes the refresh down to the child collection, which drops its lookup indexes and recurses
	 * into each child package.
	 */
	public void refreshCache() {
		childs.refreshCache();
	}
	
	/**获取当前关系包下的所有的资产实体*/
	public List<EntInfo> getEntities(){
		// Scans every entity in the schema and keeps those whose package UID equals this package's
		// UID, so entities of child packages are not included. Without a reachable schema the
		// result is an empty list.
		List<EntInfo> list = new ArrayList<EntInfo>();
		MetadataSchema schema = this.getSchema();
		if(schema != null){
			EntInfoColl entities = schema.getEntities();
			int i = 0;
			for(int size = entities.size(); i < size ; i++){
				EntInfo info = entities.get(i);
				if(info.getPackageUID().equals(this.packageUID)){
					list.add(info);
				}
			}
		}else{
			return list;
		}
		return list;
	}
	
	/***********************************************************************************************************************
	 * 资产包属性开始 ==> public String getXXX(){ return XXX; } public void setXXX(String strValue){ XXX = strValue; }
	 ***********************************************************************************************************************/
	
	/**获取关系包UID*/
	public String getPackageUID() {
		return packageUID;
	}

	/**设置关系包UID*/
	public void setPackageUID(String packageUID) {
		// The schema cache is refreshed only when the value actually changes, so setting the same
		// UID again does no work.
		if(!this.packageUID.equals(packageUID)){
			this.packageUID = packageUID;
			refreshSchema();
		}
	}
	
	/**获取关系包的唯一编号*/
	public String getPackageId() {
		return packageId;
	}
	
	/**设置关系包的唯一编号*/
	public void setPackageId(String packageId) {
		// Uses the same change check as setPackageUID, because the package id is also a lookup key
		// in the owning collection.
		if(!this.packageId.equals(packageId)){
			this.packageId = packageId;
			refreshSchema();
		}
	}

	/**获取关系包名称*/
	public String getPackageName() {
		return packageName;
	}
	
	/**设置关系包名称*/
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**获取关系包编码*/
	public String getPackageCode() {
		return packageCode;
	}
	
	/**设置关系包编码*/
	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}
	
	/**获取包的说明*/
	public String getPackageNotes() {
		return packageNotes;
	}

	/**设置包的说明*/
	public void setPackageNotes(String packageNotes) {
		this.packageNotes = packageNotes;
	}

	/**获取该包的创建时间*/
	public String getCreationTime() {
		return creationTime;
	}
	
	/**设置该包的创建时间*/
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	/**获取该包的创建用户ID*/
	public String getCreationUserId() {
		return creationUserId;
	}
	
	/**设置该包的创建用户ID*/
	public void setCreationUserId(String creationUserId) {
		this.creationUserId = creationUserId;
	}

	/**获取该包的创建用户名称*/
	public String getCreationUserName() {
		return creationUserName;
	}
	
	/**设置该包的创建用户名称*/
	public void setCreationUserName(String creationUserName) {
		this.creationUserName = creationUserName;
	}

	/**获取该包的最后修改时间*/
	public String getLastWriteTime() {
		return lastWriteTime;
	}
	
	/**设置该包的最后修改时间*/
	public void setLastWriteTime(String lastWriteTime) {
		this.lastWriteTime = lastWriteTime;
	}

	/**获取该包的最后修改用户ID*/
	public String getLastWriteUserId() {
		return lastWriteUserId;
	}
	
	/**设置该包的最后修改用户ID*/
	public void setLastWriteUserId(String lastUpUserId) {
		this.lastWriteUserId = lastUpUserId;
	}

	/**获取该包的最后修改用户名称*/
	public String getLastWriteUserName() {
		return lastWriteUserName;
	}
	
	/**设置该包的最后修改用户名称*/
	public void setLastWriteUserName(String lastUpUserName) {
		this.lastWriteUserName = lastUpUserName;
	}

	/**获取子关系包集合*/
	public PackageInfoColl getChilds(){
		return childs;
	}
	
	/**
	 * Always reports valid and writes nothing into strErrorBuild.
	 */
	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	@Override
	public void clear() {
		packageUID = "";// 包id
		packageId = "";// 包id
		packageName = "";// 包名称
		packageCode = "";// 包编码
		packageNotes = "";// 包说明
		creationTime = "";// 创建时间
		creationUserId = "";// 创建用户id
		creationUserName = "";// 创建用户名称
		lastWriteTime = "";// 最后一次更新时间
		lastWriteUserId = "";// 最后一次更新用户id
		lastWriteUserName = "";// 最后一次更新用户名称
		desc = "";// 描述
		// A fresh child collection is created with this package as its parent, which drops any
		// previous children.
		childs = new PackageInfoColl(this);
		
		// After the reset the schema is told to refresh; when no schema is reachable this does
		// nothing.
		refreshSchema();
	}
	
	/**获取关系包说明信息*/
	public String getDesc(){
		return desc;
	}
	
	/**设置关系包说明信息*/
	public void setDesc(String desc){
		this.desc = desc;
	}

	/**获取关系包中的子资产实体列表*/
	public List<EntInfo> getEntListByChild(){
		// Filters getEntities by one entity type; the other getEntListBy methods differ only in
		// the value they compare against.
		List<EntInfo> list = new ArrayList<EntInfo>();
		List<EntInfo> entities = getEntities();
		int i = 0;
		for( int size = entities.size(); i < size ; i++ ){
			EntInfo info = entities.get(i);
			// The stored type is lower-cased before the equals test, so the letter case of the
			// stored value does not matter on that side of the comparison.
			String sTypes = info.getEntType().toLowerCase();
			if(sTypes.equals(CacheHash.ALLATORIxDEMO("")))
				list.add(info);
		}
		return list;
	}
	
	/**获取关系包中所有的主资产实体列表*/
	public List<EntInfo> getEntListByMain(){
		List<EntInfo> list = new ArrayList<EntInfo>();
		List<EntInfo> entities = getEntities();
		int i = 0;
		for(int size = entities.size(); i < size ; i++){
			EntInfo info = entities.get(i);
			String sTypes = info.getEntType().toLowerCase();
			if((sTypes.equals("")))
				list.add(info);
		}
		return list;
	}
	
	/**获取关系包中所有的资产字典列表*/
	public List<EntInfo> getEntListByDict(){
		List<EntInfo> list = new ArrayList<EntInfo>();
		List<EntInfo> entities = getEntities();
		int i = 0;
		for(int size = entities.size(); i < size ; i++){
			EntInfo info = entities.get(i);
			String sTypes = info.getEntType().toLowerCase();
			if((sTypes.equals(JsonUtil.ALLATORIxDEMO(""))))
				list.add(info);
		}
		return list;
	}
	
	/**获取关系包中所有的资产导航列表*/
	public List<EntInfo> getEntListByNavigation(){
		List<EntInfo> list = new ArrayList<EntInfo>();
		List<EntInfo> entities = getEntities();
		int i = 0;
		for(int size = entities.size(); i < size ; i++){
			EntInfo info = entities.get(i);
			String sTypes = info.getEntType().toLowerCase();
			// Navigation accepts either of two type values, while each of the other filters
			// accepts one.
			if((sTypes.equals(""))|| (sTypes.equals(CacheHash.ALLATORIxDEMO(""))))
				list.add(info);
		}
		return list;
	}
	
	/**获取关系包中所有的支持资产实体列表*/
	public List<EntInfo> getEntListBySupport(){
		List<EntInfo> list = new ArrayList<EntInfo>();
		List<EntInfo> entities = getEntities();
		int i = 0;
		for(int size = entities.size(); i < size ; i++){
			EntInfo info = entities.get(i);
			String sTypes = info.getEntType().toLowerCase();
			if((sTypes.equals(JsonUtil.ALLATORIxDEMO(""))))
				list.add(info);
		}
		return list;
	}
	
	@Override
	public void setParentForLoad(Object oParent){
		// Only stores the reference; it neither refreshes the schema nor touches the child
		// collection.
		parent = oParent;
	}
	/**
	 * Does nothing when no schema is reachable, for example before the package has been added to a
	 * collection.
	 */
	private void refreshSchema(){
		MetadataSchema schema = this.getSchema();
		if(schema != null){
			schema.refreshCache();
		}
	}
	
	/**
	 * Kept untyped so any container can be stored, but getSchema uses it only when it is a
	 * PackageInfoColl.
	 */
	private Object parent = null;// 父容器节点
	@JsonField(name = "packageUID") private String packageUID;// 包id
	@JsonField(name = "packageId") private String packageId;// 包id
	@JsonField(name = "packageName") private String packageName;// 包名称
	@JsonField(name = "packageCode") private String packageCode;// 包编码
	@JsonField(name = "packageNotes") private String packageNotes;//关系包说明
	@JsonField(name = "creationTime")  private String creationTime;//创建时间
	@JsonField(name = "creationUserId")  private String creationUserId;//创建用户id
	@JsonField(name = "creationUserName")  private String creationUserName;//创建用户名称
	@JsonField(name = "lastWriteTime")  private String lastWriteTime;//最后一次更新时间
	@JsonField(name = "lastWriteUserId")  private String lastWriteUserId;//最后一次更新用户id
	@JsonField(name = "lastWriteUserName")  private String lastWriteUserName;//最后一次更新用户名称
	@JsonField(name = "desc") private String desc;//描述
	
	/**子关系包集合*/
	@JsonField(name = "childs") private PackageInfoColl childs;
	
	@Override
	public void onReadJsonValue(JsonValue jVal){
		// Every attribute falls back to the default passed here when missing. The fields are
		// assigned directly, so no setter change check or schema refresh runs during loading.
		packageUID = getAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),"").getValToString();// 包id
		packageId = getAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),"").getValToString();// 包id
		packageName = getAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),"").getValToString();// 包名称
		packageCode = getAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),"").getValToString();// 包编码
		packageNotes = getAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),"").getValToString();// 包说明
		creationTime = getAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),"").getValToString();// 创建时间
		creationUserId = getAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),"").getValToString();// 创建用户id
		creationUserName = getAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),"").getValToString();// 创建用户名称
		lastWriteTime = getAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),"").getValToString();// 最后一次更新时间
		lastWriteUserId = getAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),"").getValToString();// 最后一次更新用户id
		lastWriteUserName = getAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),"").getValToString();// 最后一次更新用户名称
		desc = getAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),"").getValToString();// 描述
		// Children are read into the existing collection rather than a new one, which keeps its
		// parent link to this package.
		getAttrValueToObj(jVal,JsonUtil.ALLATORIxDEMO(""),childs);
	}
	
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		// bExportSpaceAttr is handed unchanged to every write, including the write of the child
		// collection.
		setAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),packageUID,bExportSpaceAttr);// 包id
		setAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),packageId,bExportSpaceAttr);// 包id
		setAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),packageName,bExportSpaceAttr);// 包名称
		setAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),packageCode,bExportSpaceAttr);// 包编码
		setAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),packageNotes,bExportSpaceAttr);// 包说明
		setAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),creationTime,bExportSpaceAttr);// 创建时间
		setAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),creationUserId,bExportSpaceAttr);// 创建用户id
		setAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),creationUserName,bExportSpaceAttr);// 创建用户名称
		setAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),lastWriteTime,bExportSpaceAttr);// 最后一次更新时间
		setAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),lastWriteUserId,bExportSpaceAttr);// 最后一次更新用户id
		setAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),lastWriteUserName,bExportSpaceAttr);// 最后一次更新用户名称
		setAttrValue(jVal,JsonUtil.ALLATORIxDEMO(""),desc,bExportSpaceAttr);// 描述
		setAttrValue(jVal,CacheHash.ALLATORIxDEMO(""),childs,bExportSpaceAttr);
	}

	@Override
	public String getXMLTag() {
		// Names the XML element used for a single package.
		return CacheHash.ALLATORIxDEMO("");
	}
	@Override
	public void onReadXmlNode(Element xmlNode) {
		// Mirrors onReadJsonValue for XML: each attribute is read with the default passed here and
		// assigned directly, without a schema refresh.
		packageUID = getXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""), "");// 包id
		packageId = getXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""), "");// 包id
		packageName = getXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""), "");// 包名称
		packageCode = getXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""), "");// 包编码
		packageNotes = getXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""), "");// 包说明
		creationTime = getXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""), "");// 创建时间
		creationUserId = getXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""), "");// 创建用户id
		creationUserName = getXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""), "");// 创建用户名称
		lastWriteTime = getXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""), "");// 最后一次更新时间
		lastWriteUserId = getXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""), "");// 最后一次更新用户id
		lastWriteUserName = getXmlValue(xmlNode, CacheHash.ALLATORIxDEMO(""), "");// 最后一次更新用户名称
		desc = getXmlValue(xmlNode, JsonUtil.ALLATORIxDEMO(""), "");// 描述
		// Fills the existing child collection in place, keeping its parent link.
		this.getXmlValueToObj(xmlNode, CacheHash.ALLATORIxDEMO(""), childs);
	}

	
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		// Writes the same attributes as onSaveJsonValue, in the same order, with the children
		// last.
		setXmlValue(xmlNode,JsonUtil.ALLATORIxDEMO(""), packageUID,bExportSpaceAttr);// 包id
		setXmlValue(xmlNode,CacheHash.ALLATORIxDEMO(""), packageId,bExportSpaceAttr);// 包id
		setXmlValue(xmlNode,JsonUtil.ALLATORIxDEMO(""), packageName,bExportSpaceAttr);// 包名称
		setXmlValue(xmlNode,CacheHash.ALLATORIxDEMO(""), packageCode,bExportSpaceAttr);// 包编码
		setXmlValue(xmlNode,JsonUtil.ALLATORIxDEMO(""), packageNotes,bExportSpaceAttr);// 包说明
		setXmlValue(xmlNode,CacheHash.ALLATORIxDEMO(""), creationTime,bExportSpaceAttr);// 创建时间
		setXmlValue(xmlNode,JsonUtil.ALLATORIxDEMO(""), creationUserId,bExportSpaceAttr);// 创建用户id
		setXmlValue(xmlNode,CacheHash.ALLATORIxDEMO(""), creationUserName,bExportSpaceAttr);// 创建用户名称
		setXmlValue(xmlNode,JsonUtil.ALLATORIxDEMO(""), lastWriteTime,bExportSpaceAttr);// 最后一次更新时间
		setXmlValue(xmlNode,CacheHash.ALLATORIxDEMO(""), lastWriteUserId,bExportSpaceAttr);// 最后一次更新用户id
		setXmlValue(xmlNode,JsonUtil.ALLATORIxDEMO(""), lastWriteUserName,bExportSpaceAttr);// 最后一次更新用户名称
		setXmlValue(xmlNode,CacheHash.ALLATORIxDEMO(""), desc,bExportSpaceAttr);// 描述
		setXmlValue(xmlNode,JsonUtil.ALLATORIxDEMO(""), childs,bExportSpaceAttr);
	}

	@Override
	public PackageInfo clone(){
		// The copy shares this package's parent reference but is not added to that collection.
		PackageInfo info = new PackageInfo(this.parent);
		info.packageUID = packageUID;// 包id
		info.packageId = packageId;// 包id
		info.packageName = packageName;// 包名称
		info.packageCode = packageCode;// 包编码
		info.packageNotes = packageNotes;// 包说明
		info.creationTime = creationTime;// 创建时间
		info.creationUserId = creationUserId;// 创建用户id
		info.creationUserName = creationUserName;// 创建用户名称
		info.lastWriteTime = lastWriteTime;// 最后一次更新时间
		info.lastWriteUserId = lastWriteUserId;// 最后一次更新用户id
		info.lastWriteUserName = lastWriteUserName;// 最后一次更新用户名称
		info.desc = desc;// 描述
		// Children are deep-cloned. The cloned collection starts with this package as its parent,
		// so it is re-pointed at the copy to make getSchema and refreshes climb through the copy.
		info.childs = childs.clone();
		info.childs.setParentForLoad(info);
		return info;
	}

}
