/*
 * Describes one package: string metadata plus a nested PackageInfoColl of child packages, read
 * from and written to JSON attributes or XML values through the JsonSerializableBase helpers. When
 * the parent is exactly a PackageInfoColl, that collection's getSchema links the package to a
 * WorkFlowSchema. clear and setPackageUID use this link to ask the schema to refresh its cache.
 * getDefinitions stores no definitions itself but filters the schema's DefinitionsInfoColl by
 * matching packageUID. clone copies the strings and deep-copies the child collection, re-parenting
 * it to the copy.
 */
package xos.workflow.schema2;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XOSBResult;
import xos.net.service.ServiceBase;

public class PackageInfo extends JsonSerializableBase implements IConvertJsonObject{
        
/**
 * Owner object; only an exact PackageInfoColl counts as a real parent for getParentColl and
 * getSchema.
 */
private Object parent=null;
@JsonField(name="packageUID")
private String packageUID;
public void setPackageName(String name) {
	this.packageName=name;
}
/**
 * Builds a fresh list on each call by scanning the schema's definitions in order and keeping those
 * whose packageUID equals this one; without a schema the list is empty. For example, definitions
 * with UIDs A, B, A and this package's UID A yield the first and third.
 */
public List<DefinitionsInfo> getDefinitions() {
	List<DefinitionsInfo> a=new ArrayList<DefinitionsInfo>();
	WorkFlowSchema xWorkFlowSchema=getSchema();
	if(xWorkFlowSchema!=null){
		DefinitionsInfoColl xDefinitionsInfoColl=xWorkFlowSchema.getDefinitions();
		for(int i=0,icount=xDefinitionsInfoColl.size();i<icount;i++){
			DefinitionsInfo xDefinitionsInfo=xDefinitionsInfoColl.get(i);
			if(xDefinitionsInfo.getPackageUID().equals(packageUID)){
				a.add(xDefinitionsInfo);
			}
		}
	}
	return a;
}
@JsonField(name="packageName")
private String packageName;
public void setLastWriteTime(String lastWriteTime) {
	this.lastWriteTime = lastWriteTime;
}
@JsonField(name="creationTime")
private String creationTime;
@JsonField(name="creationUserId")
private String creationUserId;
@JsonField(name="lastWriteUserName")
private String lastWriteUserName;
/**
 * Returns null unless the parent is exactly a PackageInfoColl, the same test getSchema applies.
 */
public PackageInfoColl getParentColl(){
    PackageInfoColl xPackageInfoColl=null;	
	if(parent!=null&&parent.getClass()==PackageInfoColl.class){
		xPackageInfoColl=(PackageInfoColl)parent;
	}
    return xPackageInfoColl;	
}
@JsonField(name="creationUserName")
private String creationUserName;
public void setCreationUserId(String strVal) {
	creationUserId=strVal;
}
@JsonField(name="lastWriteUserId")
private String lastWriteUserId;
@JsonField(name="packageNotes")
private String packageNotes;
@JsonField(name="packageCode")
private String packageCode;
@JsonField(name="lastWriteTime")
private String lastWriteTime;
@JsonField(name="desc")
private String desc;
/**
 * Child packages; clear replaces this with a new empty collection parented to this package.
 */
@JsonField(name="childs")
private PackageInfoColl childs;

/**
 * Each string missing from the JSON defaults to the empty string. childs is passed as the target
 * object, so the field is filled rather than reassigned. No schema refresh is made here, even
 * though packageUID may change.
 */
public void onReadJsonValue(JsonValue json) {
	packageUID=getAttrValue(json, ServiceBase.ALLATORIxDEMO(""), "").getValToString();
	packageName=getAttrValue(json, XOSBResult.ALLATORIxDEMO(""), "").getValToString();
	packageCode=getAttrValue(json, ServiceBase.ALLATORIxDEMO(""), "").getValToString();
	packageNotes=getAttrValue(json, XOSBResult.ALLATORIxDEMO(""), "").getValToString();
	creationTime=getAttrValue(json, ServiceBase.ALLATORIxDEMO(""), "").getValToString();
	creationUserId=getAttrValue(json, XOSBResult.ALLATORIxDEMO(""), "").getValToString();
	creationUserName=getAttrValue(json, ServiceBase.ALLATORIxDEMO(""), "").getValToString();
	lastWriteTime=getAttrValue(json, XOSBResult.ALLATORIxDEMO(""), "").getValToString();
	lastWriteUserId=getAttrValue(json, ServiceBase.ALLATORIxDEMO(""), "").getValToString();
	lastWriteUserName=getAttrValue(json, XOSBResult.ALLATORIxDEMO(""), "").getValToString();
	desc=getAttrValue(json, ServiceBase.ALLATORIxDEMO(""), "").getValToString();
	this.getAttrValueToObj(json, XOSBResult.ALLATORIxDEMO(""), this.childs);
}
/**
 * Fields are written in the same order and with the same key calls that onReadXmlNode reads them
 * with, ending with the child collection.
 */
public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
	setXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), packageUID, bExportSpaceAttr);
	setXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), packageName, bExportSpaceAttr);
	setXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), packageCode, bExportSpaceAttr);
	setXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), packageNotes, bExportSpaceAttr);
	setXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), creationTime, bExportSpaceAttr);
	setXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), creationUserId, bExportSpaceAttr);
	setXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), creationUserName, bExportSpaceAttr);
	setXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), lastWriteTime, bExportSpaceAttr);
	setXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), lastWriteUserId, bExportSpaceAttr);
	setXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), lastWriteUserName, bExportSpaceAttr);
	setXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
	this.setXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), this.childs, bExportSpaceAttr);
}
private static final long serialVersionUID = -5933629651390053374L;
/**
 * clear runs while parent is still null, so its schema refresh finds no schema during
 * construction; the parent is attached only afterwards.
 */
public PackageInfo(Object oParent){
	clear();
	setParentForLoad(oParent);
}
public PackageInfo(){
	clear();
}
/**
 * Missing values default to empty strings, and childs is filled in place as in onReadJsonValue.
 */
public void onReadXmlNode(Element xmlNode) {
	this.packageUID=this.getXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), "");
	this.packageName=this.getXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), "");
	this.packageCode=this.getXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), "");
	this.packageNotes=this.getXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), "");
	this.creationTime=this.getXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), "");
	this.creationUserId=this.getXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), "");
	this.creationUserName=this.getXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), "");
	this.lastWriteTime=this.getXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), "");
	this.lastWriteUserId=this.getXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), "");
	this.lastWriteUserName=this.getXmlValue(xmlNode, ServiceBase.ALLATORIxDEMO(""), "");
	this.desc=this.getXmlValue(xmlNode, XOSBResult.ALLATORIxDEMO(""), "");
	this.getXmlValueToObj(xmlNode, ServiceBase.ALLATORIxDEMO(""), this.childs);
}
public String getCreationUserId() {
	return creationUserId;
}
public void setPackageNotes(String notes) {
	this.packageNotes=notes;
}
public void setCreationUserName(String strVal) {
	this.creationUserName=strVal;
}
public void setPackageCode(String code) {
	this.packageCode=code;
}
public String getCreationUserName() {
	return creationUserName;
}
public String getPackageNotes() {
	return packageNotes;
}
public String getLastWriteUserName() {
	return lastWriteUserName;
}
public String getPackageName() {
	return packageName;
}
public String getPackageCode() {
	return packageCode;
}
public void setCreationTime(String creationTime) {
	this.creationTime = creationTime;
}
public String getCreationTime() {
	return creationTime;
}
public String getXMLTag() {
	return ServiceBase.ALLATORIxDEMO("");
}
public String getLastWriteUserId() {
	return lastWriteUserId;
}
public String getLastWriteTime() {
	return lastWriteTime;
}
public PackageInfoColl getChilds() {
	return childs;
}
public void setLastWriteUserName(String strVal) {
	this.lastWriteUserName=strVal;
}
public void setLastWriteUserId(String strVal) {
	this.lastWriteUserId=strVal;
}
public void setDesc(String desc) {
	this.desc=desc;
}
/**
 * Resets every string to empty and gives childs a new, empty collection. It then notifies the
 * schema, if any, because the packageUID that getDefinitions matches on has changed.
 */
public void clear() {
	packageUID="";
    packageName="";
    packageCode="";
    packageNotes="";
    creationTime="";
    creationUserId="";
    creationUserName=""; 
	lastWriteTime="";
	lastWriteUserId="";
	lastWriteUserName="";
	desc="";
	childs=new PackageInfoColl(this);
	refreshSchemaCache();
}
/**
 * Notifies upward only; unlike DefinitionsInfoColl there is no local index here to drop.
 */
private void refreshSchemaCache() {
	WorkFlowSchema s=getSchema();
	if(s!=null){
		s.refreshCache();
	}
}
public String getDesc() {
	return desc;
}
public boolean valid(StringBuilder strErrorBuild) {
	return true;
}
/**
 * The constructor's clear already builds an empty childs and, through the shared parent, may
 * refresh the schema. That collection is then replaced by a clone of this one, re-parented to the
 * copy so its items resolve to the new package.
 */
public PackageInfo clone(){
	PackageInfo xPackageInfo=new PackageInfo(this.parent);
	xPackageInfo.packageUID=packageUID;
	xPackageInfo.packageName=packageName;
    xPackageInfo.packageCode=packageCode;
    xPackageInfo.packageNotes=packageNotes;
    xPackageInfo.creationTime=creationTime;
    xPackageInfo.creationUserId=creationUserId;
    xPackageInfo.creationUserName=creationUserName;
    xPackageInfo.lastWriteTime=lastWriteTime;
    xPackageInfo.lastWriteUserId=lastWriteUserId;
    xPackageInfo.lastWriteUserName=lastWriteUserName;
    xPackageInfo.desc=desc;
    xPackageInfo.childs=childs.clone();
    xPackageInfo.childs.setParentForLoad(xPackageInfo);
	return xPackageInfo;
}
public void setParentForLoad(Object oParent) {
	this.parent=oParent;
}
/**
 * Resolves the schema in two steps, through the owning PackageInfoColl; any other parent, or none,
 * gives null.
 */
public WorkFlowSchema getSchema(){
	WorkFlowSchema xWorkFlowSchema=null;
    PackageInfoColl xPackageInfoColl=null;	
	if(parent!=null&&parent.getClass()==PackageInfoColl.class){
		xPackageInfoColl=(PackageInfoColl)parent;
		if(xPackageInfoColl!=null){
			xWorkFlowSchema=xPackageInfoColl.getSchema();
		}
	}
	return xWorkFlowSchema;
}
/**
 * Works downward only, into child packages, and does not notify the schema.
 */
public void refreshCache() {
	childs.refreshCache();
}

public String getPackageUID() {
	return packageUID;
}
/**
 * Refreshes the schema only when the UID actually changes, since getDefinitions matches
 * definitions to packages by this value. Setting the same value again does no work, while a null
 * uID differs from any stored string and is stored.
 */
public void setPackageUID(String uID) {
	if(!packageUID.equals(uID)){
		packageUID=uID;
		refreshSchemaCache();
	}
}
@Override
public void onSaveJsonValue(JsonValue json, boolean bExportSpaceAttr) {
	setAttrValue(json, ServiceBase.ALLATORIxDEMO(""), packageUID, bExportSpaceAttr);
	setAttrValue(json, XOSBResult.ALLATORIxDEMO(""), packageName, bExportSpaceAttr);
	setAttrValue(json, ServiceBase.ALLATORIxDEMO(""), packageCode, bExportSpaceAttr);
	setAttrValue(json, XOSBResult.ALLATORIxDEMO(""), packageNotes, bExportSpaceAttr);
	setAttrValue(json, ServiceBase.ALLATORIxDEMO(""), creationTime, bExportSpaceAttr);
	setAttrValue(json, XOSBResult.ALLATORIxDEMO(""), creationUserId, bExportSpaceAttr);
	setAttrValue(json, ServiceBase.ALLATORIxDEMO(""), creationUserName, bExportSpaceAttr);
	setAttrValue(json, XOSBResult.ALLATORIxDEMO(""), lastWriteTime, bExportSpaceAttr);
	setAttrValue(json, ServiceBase.ALLATORIxDEMO(""), lastWriteUserId, bExportSpaceAttr);
	setAttrValue(json, XOSBResult.ALLATORIxDEMO(""), lastWriteUserName, bExportSpaceAttr);
	setAttrValue(json, ServiceBase.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
	setAttrValue(json, XOSBResult.ALLATORIxDEMO(""), childs, bExportSpaceAttr);
}


}
