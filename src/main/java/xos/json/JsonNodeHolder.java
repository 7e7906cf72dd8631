/*
 * Pairs an owning JsonValue with a text field that starts empty and a value field that starts
 * null.
 */
package xos.json;

class JsonNodeHolder {
	final JsonValue owner;
	String text;
	JsonValue value;

	JsonNodeHolder(JsonValue value) {
		this.owner = value;
		this.text = "";
		this.value = null;
	}
}
