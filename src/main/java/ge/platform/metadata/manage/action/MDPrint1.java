/*
 * Builds an HTML print page of the metadata schema. GetPrintHtml writes the system name and the
 * current time, then calls appendPackage once for each package UID in the given collection.
 * appendPackage adds a heading and a table listing that package's entities in schema order, giving
 * for each a running number, ID, name, attribute count and its relation attributes with their
 * target entity names.
 */
package ge.platform.metadata.manage.action;

import ge.platform.metadata.MDUtil;

import xos.ConvertUtil;
import xos.app.AppConfig;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntAttrInfoColl;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.EntInfoColl;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.PackageInfo;

/** 数据库打印(按资产包列出实体目录)
 */
public class MDPrint1 {
	/**
	 * Returns an empty builder when the UID matches no package or the schema has no entity list,
	 * so an unknown UID adds nothing to the page.
	 */
	private static StringBuilder appendPackage(MetadataSchema schema, String strPackageUID) {
		StringBuilder package_sb = new StringBuilder();
		PackageInfo pack = schema.getPackageByUID(strPackageUID);
		EntInfoColl entities = schema.getEntities();
		if (null == pack || null == entities) {
			return package_sb;
		}
		package_sb.append("<h3>" + pack.getPackageId() + " " + pack.getPackageName() + "</h3>");
		package_sb.append("<table class=\"print_table\"><tr><th>No.</th><th>ID</th><th>Name</th><th>Attributes</th><th>Relations</th></tr>");
		// The number counts only entities of this package, so it restarts at 1 in each table; if
		// the package owns the schema's 2nd and 5th entities, they print as 1 and 2.
		int no = 0;
		for (int i = 0; i < entities.size(); i++) {
			EntInfo entity = entities.get(i);
			if (null == entity || !strPackageUID.equals(entity.getPackageUID())) {
				continue;
			}
			no++;
			StringBuilder rel_sb = new StringBuilder();
			EntAttrInfoColl attributes = entity.getAttrs();
			// A null attribute list counts as 0 attributes and leaves the Relations cell empty.
			int attributeCount = (null == attributes) ? 0 : attributes.size();
			for (int j = 0; j < attributeCount; j++) {
				EntAttrInfo attribute = attributes.get(j);
				// Only relation attributes whose target entity resolves are listed, separated by a
				// comma and a space.
				if (null != attribute && attribute.isRelAttr() && null != attribute.getRelEntInfo()) {
					if (rel_sb.length() > 0) {
						rel_sb.append(", ");
					}
					rel_sb.append(attribute.getAttrName() + " -> " + attribute.getRelEntInfo().getEntName());
				}
			}
			package_sb.append("<tr><td>" + no + "</td><td>" + entity.getEntId() + "</td><td>" + entity.getEntName()
					+ "</td><td>" + attributeCount + "</td><td>" + rel_sb + "</td></tr>");
		}
		package_sb.append("</table>");
		return package_sb;
	}

	public static String GetPrintHtml(StringCollection strColl) {
		StringBuilder html_sb = new StringBuilder();
		MetadataSchema schema = MDUtil.getSchema();
		html_sb.append("<h2>" + AppConfig.getSystemName() + "</h2>");
		html_sb.append("<p>" + ConvertUtil.dateTimeToString(DateTime.now()) + "</p>");
		// A missing schema or a null UID collection leaves the page with just the heading and
		// timestamp.
		if (null != schema && null != strColl) {
			for (int i = 0; i < strColl.size(); i++) {
				html_sb.append(appendPackage(schema, strColl.get(i)));
			}
		}
		return html_sb.toString();
	}

	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String decodeText(String s) {
		return s;
	}

	public static String decrypt(String s) {
		return s;
	}

	public static String getKey(String s) {
		return s;
	}
}
