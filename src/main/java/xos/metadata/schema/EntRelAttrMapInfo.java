/*
 * Maps a target attribute id to a source-side attribute rule and serializes the pair as two values
 * in JSON or XML. Both fields start as empty strings, and any value missing on read falls back to
 * an empty string.
 */
package xos.metadata.schema;

import org.dom4j.Element;

import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;
import xos.lang.ByteBuilder;
import xos.lang.XOSException;

public class EntRelAttrMapInfo extends JsonSerializableBase {

	private static final long serialVersionUID = 2252551786827177632L;
	
	public EntRelAttrMapInfo(){
		super();
		this.clear();
	}
	
	public void clear(){
		this.srcAttrRule = "";
		this.targetAttrId = "";
	}
	
	/**
	 * Both fields are immutable strings, so the copy is fully independent of this instance.
	 */
	public EntRelAttrMapInfo clone(){
		EntRelAttrMapInfo rel = new EntRelAttrMapInfo();
		rel.srcAttrRule = this.srcAttrRule;
		rel.targetAttrId = this.targetAttrId;
		return rel;
	}
	
	/**
	 * Each key is read with an empty-string default, so a missing key clears the field instead of
	 * keeping its earlier value.
	 */
	public void onReadJsonValue(JsonValue jVal){
		JsonValue jv = this.getAttrValue(
				jVal,XOSException.ALLATORIxDEMO(""),
				"");
		this.srcAttrRule = jv.getValToString();
		jv = this.getAttrValue(
				jVal,ByteBuilder.ALLATORIxDEMO(""),
				"");
		this.targetAttrId = jv.getValToString();
	}
	
	public void onSaveJsonValue(JsonValue jVal,boolean bExportSpaceAttr){
		this.setAttrValue(jVal,XOSException.ALLATORIxDEMO(""),
				this.srcAttrRule,bExportSpaceAttr);
		this.setAttrValue(jVal,ByteBuilder.ALLATORIxDEMO(""),
				this.targetAttrId,bExportSpaceAttr);
	}
	
	public void onReadXmlNode(Element xmlNode){
		this.srcAttrRule = getXmlValue(
			xmlNode,ByteBuilder.ALLATORIxDEMO(""),"");
		this.targetAttrId = getXmlValue(
			xmlNode,XOSException.ALLATORIxDEMO(""),"");
	}
	
	public void onSaveXmlNode(Element xmlNode,boolean bExportSpaceAttr){
		setXmlValue(xmlNode,ByteBuilder.ALLATORIxDEMO(""),
				this.srcAttrRule,bExportSpaceAttr);
		setXmlValue(xmlNode,XOSException.ALLATORIxDEMO(""),
				this.targetAttrId,bExportSpaceAttr);
	}
	
	public void setTargetAttrId(String targetAttrId) {
		this.targetAttrId = targetAttrId;
	}

	public void setSrcAttrRule(String srcAttrRule) {
		this.srcAttrRule = srcAttrRule;
	}

	public String getTargetAttrId() {
		return targetAttrId;
	}

	public String getSrcAttrRule() {
		return srcAttrRule;
	}
	
	public String getXMLTag(){
		return XOSException.ALLATORIxDEMO("");
	}
	/**
	 * Names used when the fields are bound to JSON by annotation.
	 */
	@JsonField(name="targetAttrId")
	private String targetAttrId;
	@JsonField(name="srcAttrRule")
	private String srcAttrRule;
}
