/*
 * Holds the five string lists of a list form toolbar, including a context menu area, as
 * StringCollection fields, and handles all five in clear, in both readers, in both writers and in
 * clone. The collections are created when the fields are initialised, and the constructor's clear
 * empties them. The readers fill the same objects in place, and the getters return them live, so
 * edits made through a getter show up on the next save. The element tag and attribute keys come
 * from helper calls rather than literals.
 */
package xos.metadata.schema.entity.form.list;

import org.dom4j.Element;

import xos.ShellUtil;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.net.service.ServiceTaskBase;

public class ListFormToolBar extends JsonSerializableBase {

	private static final long serialVersionUID = 5024381253352135427L;
	@JsonField(name="shortcutArea")
	private StringCollection shortcutArea = new StringCollection();
	@JsonField(name="nextActionArea")
	private StringCollection nextActionArea = new StringCollection();
	@JsonField(name="actionArea")
	private StringCollection actionArea = new StringCollection();
	@JsonField(name="settingArea")
	private StringCollection settingArea = new StringCollection();
	@JsonField(name="contextMenuArea")
	private StringCollection contextMenuArea = new StringCollection();
	/**
	 * The field initialisers have already created the five collections, so clear only has to empty
	 * them.
	 */
	public ListFormToolBar(){
		this.clear();
	}
	@Override
	public void clear() {
		this.shortcutArea.clear();
		this.nextActionArea.clear();
		this.actionArea.clear();
		this.settingArea.clear();
		this.contextMenuArea.clear();
	}
	@Override
	public String getXMLTag() {
		return ServiceTaskBase.decode("");
	}
	@Override
	public void onReadXmlNode(Element eComp) {
		this.getXmlValueToStrColl(eComp, ServiceTaskBase.decode(""), this.shortcutArea);
		this.getXmlValueToStrColl(eComp, ShellUtil.decode(""), this.nextActionArea);
		this.getXmlValueToStrColl(eComp, ServiceTaskBase.decode(""), this.actionArea);
		this.getXmlValueToStrColl(eComp, ShellUtil.decode(""), this.settingArea);
		this.getXmlValueToStrColl(eComp, ServiceTaskBase.decode(""), this.contextMenuArea);
	}
	@Override
	public void onReadJsonValue(JsonValue jVal) {
		this.getAttrValueToStrColl(jVal, ShellUtil.decode(""), this.shortcutArea);
		this.getAttrValueToStrColl(jVal, ServiceTaskBase.decode(""), this.nextActionArea);
		this.getAttrValueToStrColl(jVal, ShellUtil.decode(""), this.actionArea);
		this.getAttrValueToStrColl(jVal, ServiceTaskBase.decode(""), this.settingArea);
		this.getAttrValueToStrColl(jVal, ShellUtil.decode(""), this.contextMenuArea);
	}
	@Override
	public void onSaveXmlNode(Element eComp, boolean bOutInvalidData) {
		this.setXmlValue(eComp, ShellUtil.decode(""), this.shortcutArea);
		this.setXmlValue(eComp, ServiceTaskBase.decode(""), this.nextActionArea);
		this.setXmlValue(eComp, ShellUtil.decode(""), this.actionArea);
		this.setXmlValue(eComp, ServiceTaskBase.decode(""), this.settingArea);
		this.setXmlValue(eComp, ShellUtil.decode(""), this.contextMenuArea);
	}
	@Override
	public void onSaveJsonValue(JsonValue jVal, boolean bOutInvalidData) {
		this.setAttrValue(jVal, ServiceTaskBase.decode(""), this.shortcutArea,bOutInvalidData);
		this.setAttrValue(jVal, ShellUtil.decode(""), this.nextActionArea,bOutInvalidData);
		this.setAttrValue(jVal, ServiceTaskBase.decode(""), this.actionArea,bOutInvalidData);
		this.setAttrValue(jVal, ShellUtil.decode(""), this.settingArea,bOutInvalidData);
		this.setAttrValue(jVal, ServiceTaskBase.decode(""), this.contextMenuArea,bOutInvalidData);
	}
	@Override
	public ListFormToolBar clone(){
		// The constructor's empty collections are replaced by clones of each of the five areas, so
		// the copy shares no list with the source.
		ListFormToolBar clone = new ListFormToolBar();
		clone.shortcutArea = this.shortcutArea.clone();
		clone.nextActionArea = this.nextActionArea.clone();
		clone.actionArea = this.actionArea.clone();		
		clone.settingArea = this.settingArea.clone();
		clone.contextMenuArea = this.contextMenuArea.clone();
		return clone;
	}
	/**
	 * Returns the live collection, so changes to it affect the next save and clone.
	 */
	public StringCollection getShortcutArea() {
		return shortcutArea;
	}
	public StringCollection getNextActionArea() {
		return nextActionArea;
	}
	public StringCollection getActionArea() {
		return actionArea;
	}
	public StringCollection getSettingArea() {
		return settingArea;
	}
	public StringCollection getContextMenuArea() {
		return contextMenuArea;
	}
}
