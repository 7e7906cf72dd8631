/*
 * Holds one menu group: an id, a name, a description and a MenuInfoColl of menus, saved and loaded
 * through the JSON and XML read and save methods. The group finds its LayoutConfig by walking up
 * its parents: its MenuGroupColl, then that collection's LayoutInfo, then the layout's config.
 * getMenuInfo answers from menuCache, a flat map by menu id over the whole nested menu tree that
 * is built on first use. refreshCache drops that map and passes the refresh down to the menus.
 */
package ge.platform.sys.layout.config;

import ge.platform.sys.user.UserInfo;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.IConvertJsonObject;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.XHashtable;

public class MenuGroup extends JsonSerializableBase implements IConvertJsonObject {
	private static final long serialVersionUID = -1348018296723064963L;

	@JsonField(name = "groupId")
	private String groupId;
	@JsonField(name = "groupName")
	private String groupName;
	@JsonField(name = "desc")
	private String desc;
	@JsonField(name = "menus")
	private MenuInfoColl menus;
	/**
	 * Owner; getLayout and getConfig find something only when this is a MenuGroupColl.
	 */
	private Object parent;

	/**
	 * Maps menu id to MenuInfo across every nesting level; null until the first lookup.
	 */
	private XHashtable menuCache;

	@Override
	public void setParentForLoad(Object oParent) {
		parent = oParent;
	}

	@Override
	public MenuGroup clone() {
		MenuGroup group = new MenuGroup(parent);
		group.groupId = groupId;
		group.groupName = groupName;
		group.desc = desc;

		// The menus are cloned and then given the new group as their parent.
		group.menus = menus.clone();
		group.menus.setParentForLoad(group);

		return group;
	}

	public LayoutInfo getLayout() {
		LayoutInfo info = null;
		if (parent != null && parent.getClass() == MenuGroupColl.class)
			info = ((MenuGroupColl) parent).getLayout();

		return info;
	}

	@Override
	public void onReadJsonValue(JsonValue jval) {
		// Missing attributes default to empty strings; the menus are filled into the existing
		// collection instead of a new one.
		groupId = getAttrValue(jval, UserInfo.decodeText(""), "").getValToString();
		groupName = getAttrValue(jval, UserInfo.decodeText(""), "").getValToString();
		desc = getAttrValue(jval, UserInfo.decodeText(""), "").getValToString();

		getAttrValueToObj(jval, UserInfo.decodeText(""), menus);
	}

	public MenuGroup(Object parent) {
		this.parent = null;
		this.menuCache = null;

		// clear runs while parent is still null, so its refreshConfig finds no config and does
		// nothing.
		clear();
		setParentForLoad(parent);
	}

	public void setMenus(MenuInfoColl menus) {
		this.menus = menus;
	}

	/**
	 * Depth-first walk that puts each menu before its children: for menus A (with child A1) and B,
	 * the map receives A, A1 and then B.
	 */
	private void collectMenus(MenuInfoColl menus, XHashtable h) {
		for (int i = 0, nCount = menus.size(); i < nCount; i++) {
			MenuInfo subMenu = menus.get(i);
			h.put(subMenu.getMenuId(), subMenu);

			if (subMenu.getChilds().size() > 0)
				this.collectMenus(subMenu.getChilds(), h);
		}
	}

	private void refreshConfig() {
		LayoutConfig config = getConfig();
		if (config != null)
			config.refreshCache();
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public void clear() {
		groupId = "";
		groupName = "";
		desc = "";
		// A fresh, empty menu collection owned by this group replaces the old one.
		menus = new MenuInfoColl(this);

		refreshConfig();
	}

	public MenuGroup() {
		this.parent = null;
		this.menuCache = null;

		clear();
	}

	public LayoutConfig getConfig() {
		LayoutConfig config = null;
		LayoutInfo info = getLayout();
		if (info != null)
			config = info.getConfig();

		return config;
	}

	@Override
	public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
		setXmlValue(xmlNode, UserInfo.decodeText(""), groupId, bExportSpaceAttr);
		setXmlValue(xmlNode, UserInfo.decodeText(""), groupName, bExportSpaceAttr);
		setXmlValue(xmlNode, UserInfo.decodeText(""), desc, bExportSpaceAttr);

		// Each scalar field goes under its own tag; the menus collection then writes itself as a
		// nested value.
		setXmlValue(xmlNode, UserInfo.decodeText(""), menus, bExportSpaceAttr);
	}

	public void refreshCache() {
		// Clearing menuCache here makes the next getMenuInfo rebuild it from the current menu
		// tree.
		this.menuCache = null;
		menus.refreshCache();
	}

	private XHashtable getMenuCache() {
		if (this.menuCache == null) {
			this.menuCache = new XHashtable();

			// Filled from the menus present at the first lookup; later changes show up only after
			// refreshCache resets the map.
			collectMenus(this.getMenus(), this.menuCache);
		}

		return this.menuCache;
	}

	public MenuInfoColl getMenus() {
		return menus;
	}

	public String getGroupName() {
		return groupName;
	}

	@Override
	public void onSaveJsonValue(JsonValue jval, boolean bExportSpaceAttr) {
		setAttrValue(jval, UserInfo.decodeText(""), groupId, bExportSpaceAttr);
		setAttrValue(jval, UserInfo.decodeText(""), groupName, bExportSpaceAttr);
		setAttrValue(jval, UserInfo.decodeText(""), desc, bExportSpaceAttr);

		setAttrValue(jval, UserInfo.decodeText(""), menus, bExportSpaceAttr);
	}

	@Override
	public void onReadXmlNode(Element xmlNode) {
		groupId = getXmlValue(xmlNode, UserInfo.decodeText(""), "");
		groupName = getXmlValue(xmlNode, UserInfo.decodeText(""), "");
		desc = getXmlValue(xmlNode, UserInfo.decodeText(""), "");

		// The menus are filled into the existing collection, as in the JSON read.
		getXmlValueToObj(xmlNode, UserInfo.decodeText(""), menus);
	}

	/**
	 * Always valid; strErrorBuild is not written.
	 */
	public boolean valid(StringBuilder strErrorBuild) {
		return true;
	}

	public String getGroupId() {
		return groupId;
	}

	public MenuInfo getMenuInfo(String menuId) {
		// Casts whatever menuCache holds for this id.
		return (MenuInfo) getMenuCache().get(menuId);
	}

	public String getDesc() {
		return desc;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public String getXMLTag() {
		return UserInfo.decodeText("");
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
