/*
 * Each loader reads the whole file as text through loadText and hands it to a single parser. The
 * four methods differ only in format and parser, so they can be timed against each other on the
 * same files.
 */
package xos.android.test.action;

import org.sqldroid.DebugPrinter;

import xos.FileUtil;
import xos.JsonUtil;
import xos.Util;
import xos.metadata.schema.MetadataSchema;

/**
 * Loads the metadata schema of the config folder for TestAction's timings, from XML or JSON,
 * through MetadataSchema's own parser or through JsonUtil.
 */
final class SchemaLoader {
	static final String SCHEMA_XML_FILE = DebugPrinter.ALLATORIxDEMO("");
	static final String SCHEMA_JSON_FILE = DebugPrinter.ALLATORIxDEMO("");

	/**
	 * Prefixes the config path before reading, so callers pass bare file names.
	 */
	private static String loadText(String fileName) {
		return FileUtil.streamToString(Util.addConfigPathToFileName(fileName));
	}

	static MetadataSchema LoadSchemaXML() {
		return MetadataSchema.createFromXML(loadText(SCHEMA_XML_FILE));
	}

	static MetadataSchema LoadSchemaJSON() {
		return MetadataSchema.createFromJSON(loadText(SCHEMA_JSON_FILE));
	}

	static MetadataSchema LoadSchemaXML_JsonUtil() {
		return (MetadataSchema) JsonUtil.xmlToObject(loadText(SCHEMA_XML_FILE), MetadataSchema.class);
	}

	static MetadataSchema LoadSchemaJSON_JsonUtil() {
		return (MetadataSchema) JsonUtil.jsonToObject(loadText(SCHEMA_JSON_FILE), MetadataSchema.class);
	}
}
