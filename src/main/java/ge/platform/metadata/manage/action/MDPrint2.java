/*
 * Builds a report of the schema entities whose package UID is in the given collection, assembling
 * it from fragments returned by DictAction.decodeString around each entity's ID, name and
 * attributes. PrintHtmlFile chains buildHead (style sheet, system name, summary), appendEntities
 * and buildFooter, then writes the text to a date-named file. GetPrintHtml returns style sheet,
 * summary and entity blocks as a string and writes nothing. Both paths read MDUtil.getSchema()
 * twice, once to count in buildSummary and once to render, and hold no state between calls.
 */
package ge.platform.metadata.manage.action;

import ge.platform.metadata.MDUtil;
import ge.platform.sys.dict.action.DictAction;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.app.AppConfig;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntAttrInfoColl;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.EntInfoColl;

/** 数据库打印
 */
public class MDPrint2 {
	/**
	 * Walks the schema entities in order; each non-null entity whose package UID is in strColl
	 * gets one block of opening fragments, its ID and name, one row per non-null attribute and
	 * closing fragments. The builder stays empty when the schema has no entity collection.
	 */
	private static StringBuilder appendEntities(StringCollection strColl) {
		StringBuilder entity_sb = new StringBuilder();
		 
		EntInfoColl entities = MDUtil.getSchema().getEntities();
		if (null != entities) {
			int entityCount = entities.size();
			for (int i = 0; i < entityCount; i++) {
				EntInfo entity = entities.get(i);
				// Uses the same filter as buildSummary, so the summary count matches the number of
				// blocks written.
				if (null != entity && strColl.contains(entity.getPackageUID())) {
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString("") + entity.getEntId() + DictAction.decodeString("") + entity.getEntName() + DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					EntAttrInfoColl attributes = entity.getAttrs();
					if (null != attributes) {
						int attributeCount = attributes.size();
						for (int j = 0; j < attributeCount; j++) {
							EntAttrInfo attribute = attributes.get(j);
							if (null == attribute) {
								continue;
							}

							Long data_length = attribute.getDataLength();
							String data_type = attribute.getDataType();
							String attr_mark = DictAction.decodeString("");
							String is_require = DictAction.decodeString("");
							String data_default = DictAction.decodeString("");
							// A positive length is wrapped in fragments after the type, e.g.
							// length 20 gives type, fragment, 20, fragment; zero or a negative
							// length leaves the bare type.
							if (data_length > 0) {
								data_type = data_type + DictAction.decodeString("") + data_length + DictAction.decodeString("");
							}

							// attr_mark keeps its initial decoded value unless the attribute ID
							// equals the decoded comparison string.
							if (attribute.getAttrId().equals(
									DictAction.decodeString(""))) {
								attr_mark = DictAction.decodeString("");
							}

							// Picks one of two decoded fragments from the required flag.
							if (attribute.getIsRequire()) {
								is_require = DictAction.decodeString("");
							} else {
								is_require = DictAction.decodeString("");
							}

							entity_sb.append(DictAction.decodeString(""));

							// Each of the six row values is wrapped in its own leading and
							// trailing fragment and appended in fixed order: ID, name, type, mark,
							// required, default.
							String attr_id = DictAction.decodeString("") + attribute.getAttrId()
									+ DictAction.decodeString("");
							String attr_name = DictAction.decodeString("") + attribute.getAttrName() + DictAction.decodeString("");
							String data_length_str = DictAction.decodeString("") + data_type + DictAction.decodeString("");
							String is_pk = DictAction.decodeString("") + attr_mark + DictAction.decodeString("");
							String require = DictAction.decodeString("") + is_require + DictAction.decodeString("");
							String default_value = DictAction.decodeString("") + data_default + DictAction.decodeString("");
							entity_sb.append(attr_id);
							entity_sb.append(attr_name);
							entity_sb.append(data_length_str);
							entity_sb.append(is_pk);
							entity_sb.append(require);
							entity_sb.append(default_value);
							entity_sb.append(DictAction.decodeString(""));
						}
					}
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
					entity_sb.append(DictAction.decodeString(""));
				}
			}
		}
		return entity_sb;
	}

	/**
	 * Opening fragments, style sheet, system name and summary come first, so the summary always
	 * precedes the entity blocks.
	 */
	private static StringBuilder buildHead(StringCollection strColl) {
		StringBuilder head_sb = new StringBuilder();
		head_sb.append(DictAction.decodeString(""));
		head_sb.append(DictAction.decodeString(""));
		head_sb.append(DictAction.decodeString(""));
		head_sb.append(buildStyleSheet());
		head_sb.append(DictAction.decodeString(""));

		head_sb.append(DictAction.decodeString("") + AppConfig.getSystemName()
				+ DictAction.decodeString(""));
		head_sb.append(DictAction.decodeString(""));
		head_sb.append(DictAction.decodeString(""));

		head_sb.append(buildSummary(strColl));

		head_sb.append("");

		return head_sb;
	}

	/**
	 * The name is folder, prefix, the current date from ConvertUtil.dateToString and a suffix, so
	 * two runs on the same date target the same file.
	 */
	public static String PrintHtmlFile(StringCollection strColl) {
		String file_path = DictAction.decodeString("");
		String file_name = DictAction.decodeString("") + ConvertUtil.dateToString(DateTime.now());
		file_name = file_path + file_name + DictAction.decodeString("");
		StringBuilder html_sb = buildHead(strColl);
		html_sb.append(appendEntities(strColl));
		html_sb.append(buildFooter());

		// Creates the folder before any write to a path inside it.
		if (!FileUtil.isExistFile(file_path)) {
			FileUtil.createFolder(file_path);
		}
		// An existing file of that name is deleted first, so a same-day run replaces the earlier
		// report rather than being added to by appendText.
		if (FileUtil.isExistFile(file_name)) {
			FileUtil.deleteFile(file_name);
		}
		// Returns the full path on success and null when appendText reports failure.
		if (FileUtil.appendText(file_name, html_sb.toString())) {
			return file_name;
		}
		return null;
	}

	/**
	 * 实体总数与生成报表时间
	 */
	private static String buildSummary(StringCollection strColl) {
		// Counts with the same package filter as appendEntities; with a null strColl or entity
		// collection the count is 0, but the system name, count and timestamp fragments are still
		// emitted. E.g. three entities with two matching give total_count 2.
		EntInfoColl es = MDUtil.getSchema().getEntities();
		int total_count = 0;

		StringBuilder sb = new StringBuilder();

		if (null != strColl && null != es) {
			int entityCount = es.size();
			for (int i = 0; i < entityCount; i++) {
				EntInfo entity = es.get(i);
				if (null != entity && strColl.contains(entity.getPackageUID())) {
					total_count++;
				}
			}
		}

		sb.append(DictAction.decodeString("") + AppConfig.getSystemName()
				+ DictAction.decodeString(""));
		sb.append(DictAction.decodeString("") + total_count + DictAction.decodeString("")
				+ ConvertUtil.dateTimeToString(DateTime.now())
				+ DictAction.decodeString(""));

		return sb.toString();
	}

	/**
	 * Only PrintHtmlFile appends this, after the entity blocks; GetPrintHtml leaves it out.
	 */
	private static StringBuilder buildFooter() {
		StringBuilder footer_sb = new StringBuilder();
		footer_sb.append(DictAction.decodeString(""));
		footer_sb.append(DictAction.decodeString(""));
		return footer_sb;
	}

	/**
	 * Nine fixed fragments with no input; each call returns a new builder, so callers can append
	 * to it directly.
	 */
	private static StringBuilder buildStyleSheet() {
		StringBuilder styleSheet_sb = new StringBuilder();

		styleSheet_sb.append(DictAction.decodeString(""));
		styleSheet_sb.append(DictAction.decodeString(""));
		styleSheet_sb.append(DictAction.decodeString(""));
		styleSheet_sb.append(DictAction.decodeString(""));
		styleSheet_sb.append(DictAction.decodeString(""));
		styleSheet_sb.append(DictAction.decodeString(""));
		styleSheet_sb.append(DictAction.decodeString(""));
		styleSheet_sb.append(DictAction.decodeString(""));
		styleSheet_sb.append(DictAction.decodeString(""));

		return styleSheet_sb;
	}

	/**
	 * The style sheet builder is reused as the result, followed by the summary and entity blocks,
	 * without the head fragments, system title or footer that PrintHtmlFile adds.
	 */
	public static String GetPrintHtml(StringCollection strColl) {
		StringBuilder html_sb = buildStyleSheet();
		html_sb.append(buildSummary(strColl));
		html_sb.append(appendEntities(strColl));
		return html_sb.toString();
	}

}
