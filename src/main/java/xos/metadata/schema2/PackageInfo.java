/*
 * Holds one package node of a metadata schema: identity, audit and description strings, plus a
 * nested PackageInfoColl of child packages. It reads and writes these to JSON values and dom4j XML
 * elements through hooks inherited from JsonSerializableBase. The parent reference set by
 * setParentForLoad is the only route to the owning MetadataSchema: getSchema asks a parent
 * PackageInfoColl, which either is owned by the schema or asks its own owning PackageInfo. The
 * getEntList methods take the schema's entities that carry this package's UID, then filter them by
 * lowercased entity type.
 */
package xos.metadata.schema2;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import xos.DataConst;
import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XOSException;

public class PackageInfo extends JsonSerializableBase implements IConvertJsonObject {
	private static final long serialVersionUID = -1740670571868406748L;

	/**
	 * Created by clear with this package as its parent, and both constructors call clear, so it is
	 * non-null after construction.
	 */
	@JsonField(name = "childs")
	private PackageInfoColl childs;
	@JsonField(name = "packageUID")
	private String packageUID;
	@JsonField(name = "packageName")
	private String packageName;
	@JsonField(name = "creationTime")
	private String creationTime;
	@JsonField(name = "creationUserId")
	private String creationUserId;
	@JsonField(name = "lastWriteUserName")
	private String lastWriteUserName;
	@JsonField(name = "creationUserName")
	private String creationUserName;

	@JsonField(name = "desc")
	private String desc;
	@JsonField(name = "lastWriteTime")
	private String lastWriteTime;
	@JsonField(name = "packageCode")
	private String packageCode;
	@JsonField(name = "packageNotes")
	private String packageNotes;

	@JsonField(name = "lastWriteUserId")
	private String lastWriteUserId;

	/**
	 * Owner of this package; getSchema and getParentColl resolve it only when its exact class is
	 * PackageInfoColl, and any other object makes them return null.
	 */
	private Object parentRef = null;

	/**
	 * Plain setters like this one leave the schema cache alone; setPackageUID is the only setter
	 * that refreshes it.
	 */
	public void setCreationUserId(String strVal) {
		creationUserId = strVal;
	}

	/**
	 * Keeps the entities whose lowercased type is empty or matches the XOSException key that
	 * getEntListByChild also uses, so it takes the results of both getEntListByMain and
	 * getEntListByChild.
	 */
	public List<EntInfo> getEntListByNavigation() {
		List<EntInfo> iRtn = new ArrayList<EntInfo>();
		List<EntInfo> tables = getEntities();
		for (int i = 0, len = tables.size(); i < len; i++) {
			EntInfo imd = tables.get(i);
			// If getEntType returns null, toLowerCase throws NullPointerException here; the same
			// holds in the other getEntList methods.
			String strType = imd.getEntType().toLowerCase();
			if (strType.equals("") || strType.equals(XOSException.ALLATORIxDEMO(""))) {
				iRtn.add(imd);
			}
		}
		return iRtn;
	}

	/**
	 * Each field goes out under a key from XOSException or DataConst; onReadJsonValue must use the
	 * same key call for each field, or a round trip drops that field.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		setAttrValue(jVal, XOSException.ALLATORIxDEMO(""), packageUID, bExportSpaceAttr);
		setAttrValue(jVal, DataConst.ALLATORIxDEMO(""), packageName, bExportSpaceAttr);
		setAttrValue(jVal, XOSException.ALLATORIxDEMO(""), packageCode, bExportSpaceAttr);
		setAttrValue(jVal, DataConst.ALLATORIxDEMO(""), packageNotes, bExportSpaceAttr);
		setAttrValue(jVal, XOSException.ALLATORIxDEMO(""), creationTime, bExportSpaceAttr);
		setAttrValue(jVal, DataConst.ALLATORIxDEMO(""), creationUserId, bExportSpaceAttr);
		setAttrValue(jVal, XOSException.ALLATORIxDEMO(""), creationUserName, bExportSpaceAttr);
		setAttrValue(jVal, DataConst.ALLATORIxDEMO(""), lastWriteTime, bExportSpaceAttr);
		setAttrValue(jVal, XOSException.ALLATORIxDEMO(""), lastWriteUserId, bExportSpaceAttr);
		setAttrValue(jVal, DataConst.ALLATORIxDEMO(""), lastWriteUserName, bExportSpaceAttr);
		setAttrValue(jVal, XOSException.ALLATORIxDEMO(""), desc, bExportSpaceAttr);
		setAttrValue(jVal, DataConst.ALLATORIxDEMO(""), childs, bExportSpaceAttr);
	}

	public List<EntInfo> getEntListBySupport() {
		List<EntInfo> iRtn = new ArrayList<EntInfo>();
		List<EntInfo> tables = getEntities();
		for (int i = 0, len = tables.size(); i < len; i++) {
			EntInfo infoTable = tables.get(i);
			String strType = infoTable.getEntType().toLowerCase();
			if (strType.equals(DataConst.ALLATORIxDEMO(""))) {
				iRtn.add(infoTable);
			}
		}
		return iRtn;
	}

	/**
	 * Scalars are reset to "" rather than null, which setPackageUID depends on, because it calls
	 * equals on packageUID. childs is replaced by a new empty collection rather than emptied, so
	 * code still holding the old collection keeps its items.
	 */
	@Override
	public void clear() {
		this.packageUID = "";
		this.packageName = "";
		this.packageCode = "";
		this.packageNotes = "";

		this.creationTime = "";
		this.creationUserId = "";
		this.creationUserName = "";

		this.lastWriteTime = "";
		this.lastWriteUserId = "";
		this.lastWriteUserName = "";

		this.desc = "";

		this.childs = new PackageInfoColl(this);


		// During construction parentRef is still null, so this refresh finds no schema and does
		// nothing.
		refreshSchema();
	}

	/**
	 * Without a parent, getSchema returns null until setParentForLoad is called.
	 */
	public PackageInfo() {
		super();
		this.clear();
	}

	/**
	 * clear runs before the parent is assigned, so constructing a package never triggers a schema
	 * cache refresh.
	 */
	public PackageInfo(Object oParent) {
		this.clear();
		setParentForLoad(oParent);
	}

	/**
	 * Uses an exact class match, so a subclass of PackageInfoColl as owner yields null.
	 */
	public PackageInfoColl getParentColl() {
		PackageInfoColl parent = null;
		if (this.parentRef != null) {
			Class<?> cls = this.parentRef.getClass();
			if (cls == PackageInfoColl.class) {
				parent = (PackageInfoColl) this.parentRef;
			}
		}
		return parent;
	}

	public String getPackageNotes() {
		return packageNotes;
	}

	public List<EntInfo> getEntListByDict() {
		List<EntInfo> iRtn = new ArrayList<EntInfo>();
		List<EntInfo> tables = getEntities();
		for (int i = 0, len = tables.size(); i < len; i++) {
			EntInfo infoTable = tables.get(i);
			String strType = infoTable.getEntType().toLowerCase();
			if (strType.equals(DataConst.ALLATORIxDEMO(""))) {
				iRtn.add(infoTable);
			}
		}
		return iRtn;
	}

	/**
	 * Only entities whose type is empty after lowercasing.
	 */
	public List<EntInfo> getEntListByMain() {
		List<EntInfo> iRtn = new ArrayList<EntInfo>();
		List<EntInfo> tables = getEntities();
		for (int i = 0, len = tables.size(); i < len; i++) {
			EntInfo imd = tables.get(i);
			String strType = imd.getEntType().toLowerCase();
			if (strType.equals("")) {
				iRtn.add(imd);
			}
		}
		return iRtn;
	}

	public void setLastWriteTime(String lastWriteTime) {
		this.lastWriteTime = lastWriteTime;
	}

	/**
	 * The copy points to the same parent but is not added to that collection. Strings are shared,
	 * and childs is deep-copied by PackageInfoColl.clone and then pointed at the copy, so the
	 * copied children resolve their schema through the copy.
	 */
	@Override
	public PackageInfo clone() {
		PackageInfo packageInfo = new PackageInfo(this.parentRef);

		packageInfo.packageUID = this.packageUID;
		packageInfo.packageName = this.packageName;
		packageInfo.packageCode = this.packageCode;
		packageInfo.packageNotes = this.packageNotes;

		packageInfo.creationTime = this.creationTime;
		packageInfo.creationUserId = this.creationUserId;
		packageInfo.creationUserName = this.creationUserName;

		packageInfo.lastWriteTime = this.lastWriteTime;
		packageInfo.lastWriteUserId = this.lastWriteUserId;
		packageInfo.lastWriteUserName = this.lastWriteUserName;

		packageInfo.desc = this.desc;

		packageInfo.childs = this.childs.clone();
		packageInfo.childs.setParentForLoad(packageInfo);


		return packageInfo;
	}


	/**
	 * A missing attribute reads as "" through the default argument. childs is passed in to be
	 * filled rather than reassigned, so it keeps this package as its parent. Unlike setPackageUID,
	 * reading never refreshes the schema cache.
	 */
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.packageUID = this.getAttrValue(jVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		this.packageName = this.getAttrValue(jVal, DataConst.ALLATORIxDEMO(""), "").getValToString();
		this.packageCode = this.getAttrValue(jVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		this.packageNotes = this.getAttrValue(jVal, DataConst.ALLATORIxDEMO(""), "").getValToString();

		this.creationTime = this.getAttrValue(jVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		this.creationUserId = this.getAttrValue(jVal, DataConst.ALLATORIxDEMO(""), "").getValToString();
		this.creationUserName = this.getAttrValue(jVal, XOSException.ALLATORIxDEMO(""), "").getValToString();

		this.lastWriteTime = this.getAttrValue(jVal, DataConst.ALLATORIxDEMO(""), "").getValToString();
		this.lastWriteUserId = this.getAttrValue(jVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		this.lastWriteUserName = this.getAttrValue(jVal, DataConst.ALLATORIxDEMO(""), "").getValToString();

		this.desc = this.getAttrValue(jVal, XOSException.ALLATORIxDEMO(""), "").getValToString();
		this.getAttrValueToObj(jVal, DataConst.ALLATORIxDEMO(""), this.childs);
	}

	/**
	 * Scans every schema entity linearly. For example, with three entities of which two carry
	 * package UID "P1", package "P1" returns those two in schema order. The result is an empty
	 * list when no schema is reachable, and the entity's UID must be non-null because equals is
	 * called on it.
	 */
	public List<EntInfo> getEntities() {
		List<EntInfo> iRtn = new ArrayList<EntInfo>();
		MetadataSchema schmDmd = this.getSchema();
		if (schmDmd != null) {
			EntInfoColl tables = schmDmd.getEntities();
			for (int i = 0, len = tables.size(); i < len; i++) {
				EntInfo infoTable = tables.get(i);
				if (infoTable.getPackageUID().equals(this.packageUID)) {
					iRtn.add(infoTable);
				}
			}
		}
		return iRtn;
	}

	/**
	 * Key sources alternate starting with DataConst here, the reverse of the JSON order;
	 * onReadXmlNode pairs with this sequence field by field.
	 */
	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), this.packageUID, bExportSpaceAttr);
		setXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), this.packageName, bExportSpaceAttr);
		setXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), this.packageCode, bExportSpaceAttr);
		setXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), this.packageNotes, bExportSpaceAttr);

		setXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), this.creationTime, bExportSpaceAttr);
		setXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), this.creationUserId, bExportSpaceAttr);
		setXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), this.creationUserName, bExportSpaceAttr);

		setXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), this.lastWriteTime, bExportSpaceAttr);
		setXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), this.lastWriteUserId, bExportSpaceAttr);
		setXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), this.lastWriteUserName, bExportSpaceAttr);

		setXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), this.desc, bExportSpaceAttr);
		setXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), this.childs, bExportSpaceAttr);
	}

	/**
	 * A missing value reads as "" through the default argument; childs is filled in place as in
	 * onReadJsonValue.
	 */
	@Override
	public void onReadXmlNode(Element xmlNode) {
		this.packageUID = this.getXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), "");
		this.packageName = this.getXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), "");
		this.packageCode = this.getXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), "");
		this.packageNotes = this.getXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), "");

		this.creationTime = this.getXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), "");
		this.creationUserId = this.getXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), "");
		this.creationUserName = this.getXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), "");

		this.lastWriteTime = this.getXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), "");
		this.lastWriteUserId = this.getXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), "");
		this.lastWriteUserName = this.getXmlValue(xmlNode, XOSException.ALLATORIxDEMO(""), "");

		this.desc = this.getXmlValue(xmlNode, DataConst.ALLATORIxDEMO(""), "");
		this.getXmlValueToObj(xmlNode, XOSException.ALLATORIxDEMO(""), this.childs);
	}

	public List<EntInfo> getEntListByChild() {
		List<EntInfo> iRtn = new ArrayList<EntInfo>();
		List<EntInfo> tables = getEntities();
		for (int i = 0, len = tables.size(); i < len; i++) {
			EntInfo imd = tables.get(i);
			String strType = imd.getEntType().toLowerCase();
			if (strType.equals(XOSException.ALLATORIxDEMO(""))) {
				iRtn.add(imd);
			}
		}
		return iRtn;
	}

	/**
	 * Does nothing when no schema is reachable, for instance during construction or for a clone
	 * whose parent has no schema.
	 */
	private void refreshSchema() {
		MetadataSchema schm = this.getSchema();
		if (schm != null) {
			schm.refreshCache();
		}
	}

	public void setPackageNotes(String packageNotes) {
		this.packageNotes = packageNotes;
	}

	@Override
	public String getXMLTag() {
		return XOSException.ALLATORIxDEMO("");
	}

	public String getLastWriteUserName() {
		return lastWriteUserName;
	}

	public void setCreationUserName(String strVal) {
		creationUserName = strVal;
	}

	/**
	 * Refreshes only on a real change. A null argument is stored, after which the next call throws
	 * NullPointerException at equals.
	 */
	public void setPackageUID(String uID) {
		if (!packageUID.equals(uID)) {
			packageUID = uID;
			this.refreshSchema();
		}
	}


	/**
	 * Walks upward, for example child package → its PackageInfoColl → owning PackageInfo →
	 * top-level PackageInfoColl → MetadataSchema. Each step requires the exact class.
	 */
	public MetadataSchema getSchema() {
		MetadataSchema parent = null;
		if (this.parentRef != null) {
			Class<?> cls = this.parentRef.getClass();
			if (cls == PackageInfoColl.class) {
				PackageInfoColl c = (PackageInfoColl) this.parentRef;
				if (c != null) {
					parent = c.getSchema();
				}
			}
		}
		return parent;
	}

	public String getCreationUserName() {
		return creationUserName;
	}

	/**
	 * Pushes down only: resets the child collection's UID index, which recurses into every
	 * descendant.
	 */
	public void refreshCache() {
		this.childs.refreshCache();

	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public void setParentForLoad(Object oParent) {
		this.parentRef = oParent;
	}

	public String getLastWriteUserId() {
		return lastWriteUserId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setLastWriteUserId(String strVal) {
		lastWriteUserId = strVal;
	}

	public void setLastWriteUserName(String strVal) {
		lastWriteUserName = strVal;
	}

	/**
	 * Returns true and writes nothing to the builder.
	 */
	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	public String getPackageUID() {
		return packageUID;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setPackageCode(String code) {
		this.packageCode = code;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public String getLastWriteTime() {
		return lastWriteTime;
	}

	public String getCreationUserId() {
		return creationUserId;
	}

	public PackageInfoColl getChilds() {
		return childs;
	}

	public String getDesc() {
		return desc;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


}
