/*
 * Checks that a JsonSerializableBase subclass survives an XML round trip. Item writes its fields
 * through setXmlValue in onSaveXmlNode and reads them back through getXmlValue and
 * getXmlValueToHas in onReadXmlNode. parseXML drives the read; the JSON hooks are left empty
 * because only XML is tested.
 */
package xos.io;

import static org.junit.Assert.*;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import xos.json.JsonValue;
import xos.lang.XHashtable;

public class JsonSerializableBaseTest {
	static class Item extends JsonSerializableBase {
		String name = "";
		XHashtable keys = new XHashtable();

		public void clear() {
			name = "";
			keys.clear();
		}

		public String getXMLTag() {
			return "item";
		}

		public void onReadXmlNode(Element xmlNode) {
			name = getXmlValue(xmlNode, "name", "");
			getXmlValueToHas(xmlNode, "keys", keys);
		}

		public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
			setXmlValue(xmlNode, "name", name, bExportSpaceAttr);
			setXmlValue(xmlNode, "keys", keys);
		}

		public void onReadJsonValue(JsonValue jVal) {
		}

		public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
		}
	}

	@Test
	public void objectToXmlAndBack() {
		Item a = new Item();
		// The angle brackets and ampersand must be escaped on save and restored on read.
		a.name = "a <b> & c";
		a.keys.put("k1", "v1");
		a.keys.put("k2", "v2");

		Item b = new Item();
		// The stale entry must be gone after parsing, so reading into b's table must not merge
		// with what it held.
		b.keys.put("stale", "x");
		Element node = DocumentHelper.createElement(a.getXMLTag());
		a.onSaveXmlNode(node, true);
		assertTrue(b.parseXML(node));
		assertEquals(a.name, b.name);
		assertEquals(a.keys, b.keys);
	}
}
