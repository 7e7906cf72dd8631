/*
 * Holds the string lists that make up an info form toolbar, one StringCollection per area, and
 * reads or writes them as XML or JSON attributes. Each collection is created when the field is
 * initialised and then reused. The readers fill these existing collections through the base class
 * helpers, and the getters hand out the same live objects, so a caller's edits show up in the next
 * save. clone gives the shortcut, next-action, action and setting areas fresh copies, so the copy
 * does not share those lists with the source.
 */
package xos.metadata.schema.entity.form.info;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.ByteBuilder;
import xos.lang.StringCollection;
import xos.sql.BuildSQL;

public class InfoFormToolBar extends JsonSerializableBase
{
	private static final long serialVersion = 9085962227039628306L;

	@JsonField(name = "shortcutArea")
	private StringCollection shortcutArea = new StringCollection();

	@JsonField(name = "nextActionArea")
	private StringCollection nextActionArea = new StringCollection();
	@JsonField(name = "actionArea")
	private StringCollection actionArea = new StringCollection();
	@JsonField(name = "settingArea")
	private StringCollection settingArea = new StringCollection();

	@JsonField(name = "contextMenuArea")
	private StringCollection contextMenuArea = new StringCollection();

	@Override
	public InfoFormToolBar clone()
	{
		// The new toolbar's constructor empties its own collections, and the four assignments
		// below then replace them with clones of this toolbar's areas.
		InfoFormToolBar tb = new InfoFormToolBar();
		tb.shortcutArea = this.shortcutArea.clone();
		tb.nextActionArea = this.nextActionArea.clone();
		tb.actionArea = this.actionArea.clone();
		tb.settingArea = this.settingArea.clone();
		return tb;
	}

	/**
	 * The collections are emptied in place, so a reference a caller got from a getter stays
	 * attached to this toolbar and sees it empty.
	 */
	@Override
	public void clear()
	{
		shortcutArea.clear();
		nextActionArea.clear();
		actionArea.clear();
		settingArea.clear();
	}

	public InfoFormToolBar()
	{
		this.clear();
	}

	/**
	 * The four areas are written as attributes in a fixed order, and the flag is passed through
	 * for each one.
	 */
	@Override
	public void onSaveJsonValue(JsonValue jsonValue, boolean bExportSpaceAttr)
	{
		setAttrValue(jsonValue, ByteBuilder.ALLATORIxDEMO(""), shortcutArea, bExportSpaceAttr);
		setAttrValue(jsonValue, BuildSQL.ALLATORIxDEMO(""), nextActionArea, bExportSpaceAttr);
		setAttrValue(jsonValue, ByteBuilder.ALLATORIxDEMO(""), actionArea, bExportSpaceAttr);
		setAttrValue(jsonValue, BuildSQL.ALLATORIxDEMO(""), settingArea, bExportSpaceAttr);
	}

	@Override
	public void onReadJsonValue(JsonValue jsonValue)
	{
		// Each area is filled through the existing collection object, not a new one, so references
		// held from the getters stay valid.
		this.getAttrValueToStrColl(jsonValue, ByteBuilder.ALLATORIxDEMO(""), shortcutArea);
		this.getAttrValueToStrColl(jsonValue, BuildSQL.ALLATORIxDEMO(""), this.nextActionArea);
		this.getAttrValueToStrColl(jsonValue, ByteBuilder.ALLATORIxDEMO(""), this.actionArea);
		this.getAttrValueToStrColl(jsonValue, BuildSQL.ALLATORIxDEMO(""), this.settingArea);
	}

	@Override
	public void onReadXmlNode(Element node)
	{
		// The same four areas are read from the XML element into the existing collections.
		this.getXmlValueToStrColl(node, BuildSQL.ALLATORIxDEMO(""), shortcutArea);
		this.getXmlValueToStrColl(node, ByteBuilder.ALLATORIxDEMO(""), this.nextActionArea);
		this.getXmlValueToStrColl(node, BuildSQL.ALLATORIxDEMO(""), this.actionArea);
		this.getXmlValueToStrColl(node, ByteBuilder.ALLATORIxDEMO(""), this.settingArea);
	}

	@Override
	public void onSaveXmlNode(Element node, boolean bExportSpaceAttr)
	{
		// This setXmlValue overload takes no flag, so bExportSpaceAttr has no effect on the XML
		// output.
		setXmlValue(node, BuildSQL.ALLATORIxDEMO(""), shortcutArea);
		setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""), this.nextActionArea);
		setXmlValue(node, BuildSQL.ALLATORIxDEMO(""), this.actionArea);
		setXmlValue(node, ByteBuilder.ALLATORIxDEMO(""), this.settingArea);
	}

	@Override
	public String getXMLTag()
	{
		return ByteBuilder.ALLATORIxDEMO("");
	}

	/**
	 * Returns the live collection, so changes to it affect the next save and clone.
	 */
	public StringCollection getShortcutArea()
	{
		return shortcutArea;
	}

	public StringCollection getNextActionArea()
	{
		return nextActionArea;
	}

	public StringCollection getActionArea()
	{
		return actionArea;
	}

	public StringCollection getSettingArea()
	{
		return settingArea;
	}
}
