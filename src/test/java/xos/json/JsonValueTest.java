/*
 * Checks JSON parsing of array text, conversion between XML and JsonValue, and mapping the public
 * fields of plain objects to JSON and back, including nested objects, lists, string collections
 * and int arrays.
 */
package xos.json;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import xos.JsonUtil;
import xos.lang.StringCollection;

public class JsonValueTest {
	/**
	 * Plain classes whose public fields the mapping reads and fills.
	 */
	public static class Addr {
		public String city;
	}

	public static class Person {
		public String name;
		public int age;
		public boolean active;
		public StringCollection tags;
		public Addr home;
		public ArrayList<Addr> visits;
	}

	@Test
	public void parsesJsonArrayText() {
		// Spaces around tokens and a nested array must parse.
		JsonValue v = JsonUtil.objToJsonValue(" [ \"a\" , \"b c\",[\"d\"]]");
		JsonArray arr = v.getValToArray();
		assertEquals(3, arr.size());
		assertEquals("b c", arr.get(1).getValToString());
		assertEquals("d", arr.get(2).getValToArray().get(0).getValToString());
		// An unterminated string makes the whole text fail, giving null.
		assertNull(JsonUtil.objToJsonValue("[\"a\", \"b"));
	}

	@Test
	public void xmlToJsonAndBack() {
		JsonValue v = JsonUtil.xmlToJsonValue("<r a=\"1\"><c d=\"2\"/></r>");
		Element root = DocumentHelper.createElement("r");
		// Writes the parsed value into root so it can be converted back from the element.
		v.toXMLAttr("", root);
		JsonValue back = JsonUtil.xmlToJsonValue(root);
		JsonObject o = back.getValToObject();
		assertEquals("1", o.get("a").getValToString());
		assertEquals("2", o.get("c").getValToObject().get("d").getValToString());
	}

	@Test
	public void objectToJsonAndBack() {
		Person p = new Person();
		p.name = "Ann";
		p.age = 42;
		p.active = true;
		p.tags = new StringCollection();
		p.tags.add("x");
		p.home = new Addr();
		p.home.city = "Oslo";
		p.visits = new ArrayList<Addr>();
		p.visits.add(new Addr());
		p.visits.get(0).city = "Rome";

		// The cast picks the Object overload, so p is mapped by its fields rather than parsed as
		// text.
		Person q = (Person) JsonUtil.jsonToObject(JsonUtil.objToJsonValue((Object) p), Person.class);
		assertEquals("Ann", q.name);
		assertEquals(42, q.age);
		assertTrue(q.active);
		assertEquals(p.tags, q.tags);
		assertEquals("Oslo", q.home.city);
		assertEquals("Rome", q.visits.get(0).city);
	}

	public static class Counts {
		public int[] values;
	}

	@Test
	public void zeroAndDecimalsParseAsNumbersAndFillAnIntArray() {
		// element text parses as a number; in JSON text the string test is a stripped literal
		JsonObject o = JsonUtil.xmlToJsonValue("<r><a>0</a><b>0.5</b><c>007</c><d>12</d></r>").getValToObject();
		assertTrue(o.get("a").isNumber());
		assertTrue(o.get("b").isNumber());
		// A leading zero keeps "007" a string, while 0, 0.5 and 12 are numbers.
		assertFalse(o.get("c").isNumber());
		assertTrue(o.get("d").isNumber());

		Counts c = new Counts();
		c.values = new int[] { 3, 4 };
		Counts back = (Counts) JsonUtil.jsonToObject(JsonUtil.objToJsonValue((Object) c), Counts.class);
		assertArrayEquals(new int[] { 3, 4 }, back.values);
	}
}
