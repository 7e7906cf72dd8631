/*
 * Exports an entity view's rows to a CSV file on the server and serves such files as downloads.
 * CreateFile needs a login. It turns the caller's parameter table into a column definition,
 * fetches the view rows for the given filter and order, and writes the CSV under a path built from
 * the data folder, the file id and the entity name. ExportFile builds a path from the same kinds
 * of parts, reads the bytes, deletes the file and writes the bytes as an attachment named after
 * the entity. GetExportData lists each attribute's id and name so a caller can pick columns.
 */
package ge.platform.metadata.modules.dataio.action;

import ge.platform.metadata.EntityBase;
import ge.platform.metadata.MDUtil;
import ge.platform.sys.user.UserInfo;
import ge.platform.sys.user.action.UserAction;

import java.net.URLEncoder;

import xos.ConvertUtil;
import xos.DataSetUtil;
import xos.FileUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.http.HttpContext;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XOSBResult;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntAttrInfoColl;
import xos.metadata.schema.EntInfo;
import xos.sql.db.SqlDB;

//数据导入导出
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None,moduleID = "ExportDataAction")
public class ExportDataAction {

	/**
	 * Turns parameter pairs into a definition for the CSV export. Keys that match no entity
	 * attribute are dropped. An attribute whose lower-cased data type equals one fixed type also
	 * carries its enumeration pairs, and any other matched attribute carries an empty list. The
	 * array is set only when at least one key matched, so a null entity or no matches gives an
	 * empty JsonValue.
	 */
	private JsonValue buildValueJson(EntInfo oEnt, XHashtable valHas) {

		JsonValue result = new JsonValue();

		if(oEnt != null) {

			JsonArray attrArray = new JsonArray();
			String key;
			String value;
			JsonValue keyValue;

			for(int i=0; i<valHas.keys().size(); i++) {

				keyValue = new JsonValue();
				key = valHas.keys().get(i).toString();
				value = valHas.getValue(key, "").toString();

				keyValue.setAttrValue(UserAction.decodeString(""), key, true);
				keyValue.setAttrValue(UserInfo.decryptString(""), value, true);

				// Parameter keys are looked up as attribute ids.
				EntAttrInfo attr = oEnt.getAttrs().getById(key);

				if(attr != null) {

					JsonArray enumArray = new JsonArray();
					keyValue.setAttrValue(UserAction.decodeString(""), enumArray);

					if(attr.getDataType().toLowerCase().equals(UserInfo.decryptString(""))) {

						XHashtable enumHas = ConvertUtil.toHashtable(attr.getEnumKeyValue());

						if(enumHas != null && enumHas.size() > 0) {

							JsonValue enumValue;
							String enumKey;
							String enumVal;

							for(int k=0, size =enumHas.keys().size(); k<size; k++) {

								enumValue = new JsonValue();
								enumKey = enumHas.keys().get(k).toString();
								enumVal = enumHas.getValue(enumKey, "").toString();

								enumValue.setAttrValue(UserAction.decodeString(""), enumKey, true);
								enumValue.setAttrValue(UserInfo.decryptString(""), enumVal, true);

								enumArray.add(enumValue);

							}

							keyValue.setAttrValue(UserAction.decodeString(""), enumArray);

						}

					}

					attrArray.add(keyValue);

				}

			}

			if(attrArray.size() > 0) {
				result.setAttrValue(UserInfo.decryptString(""), attrArray, true);
			}

		}

		System.out.println(result.toJSONString(0));

		return result;
	}

	/** A file id names a file in the export folder: it holds no folder part. */
	private static boolean isPlainFileID(String strFileID) {
		// A null id counts as plain. For example, "a1" passes, while "../a", "x/y" and "x\y" fail.
		return strFileID == null || !(strFileID.contains("..") || strFileID.contains("/") || strFileID.contains("\\"));
	}

	/**
	 * Collects parameter keys in table order without duplicates, so keys a, b, a give a, b. Its
	 * toString form is passed to the CSV export as the column list.
	 */
	private StringCollection buildKeyCollection(XHashtable valHas) {

		StringCollection collection = new StringCollection();

		String key;

		for(int i =0; i<valHas.keys().size(); i++) {

			key = valHas.keys().get(i).toString();

			if(!collection.contains(key)) {
				collection.add(key);
			}

		}

		return collection;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Login)
	public boolean CreateFile(String strEntId, String strViewID, String strWhere, String strOrderBy,
			String strFileID, String strParamHas) {

		boolean result = false;

		// A null or empty entity id, or a file id with a folder part, returns false without any
		// lookup.
		if(strEntId != null && strEntId.length() > 0 && isPlainFileID(strFileID)) {


			SqlDB dbAccess = MDUtil.getDBAccess();

			EntityBase oEntObj = MDUtil.getEntObjById(strEntId);

			if(oEntObj != null) {

				EntInfo oEnt = MDUtil.getEntInfoById(strEntId);

				if(oEnt != null) {

					XHashtable paramHas = ConvertUtil.toHashtable(strParamHas);

					// The definition depends only on the parameters and the entity's attributes,
					// not on the fetched rows.
					JsonValue defineData = buildValueJson(oEnt, paramHas);

					String loadFile = "";
					loadFile += Util.addDataFilePathToFileName(UserInfo.decryptString(""));
					loadFile += UserAction.decodeString("");
					loadFile += UserInfo.decryptString("");
					loadFile += UserAction.decodeString("");
					loadFile += strFileID;

					loadFile += UserInfo.decryptString("");
					loadFile += oEnt.getEntName();
					loadFile += UserAction.decodeString("");

					JsonValue dataJson = oEntObj.getViewDataSetByPrint(dbAccess, strViewID, strWhere, strOrderBy, 0, 0);

					if(dataJson != null) {

						String csvStr = DataSetUtil.exportCSVString(

								dataJson.getAttrValue(UserInfo.decryptString(""), ""),
								buildKeyCollection(paramHas).toString(),
								defineData.getAttrValue(UserAction.decodeString(""), "")

						);

						// An empty or null CSV writes no file and leaves the result false.
						if(csvStr != null && csvStr.length() > 0) {

							try {
								// The parent folder is created first so the write does not fail on
								// a missing directory.
								FileUtil.createParentFolder(loadFile);

								//导出文件
								FileUtil.stringToStream(csvStr, loadFile, UserInfo.decryptString(""));

								result = true;

							}
							catch(Exception e) {
								// Any write error is printed and the method returns false.
								e.printStackTrace();
							}

						}

					}

				}

			}

		}
		return result;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ExportFile(String strEntId, String strFileID) {


		EntInfo oEntInfo = MDUtil.getEntInfoById(strEntId);

		// An unknown entity or a file id with a folder part makes the call do nothing and send no
		// response.
		if(oEntInfo != null && isPlainFileID(strFileID)) {

			String tableName = oEntInfo.getEntName();
			String loadPath = "";

			loadPath += Util.addDataFilePathToFileName(UserAction.decodeString(""));
			loadPath += UserInfo.decryptString("");
			loadPath += UserAction.decodeString("");
			loadPath += UserInfo.decryptString("");
			loadPath += strFileID;

			loadPath += UserAction.decodeString("");
			loadPath += tableName;
			loadPath += UserInfo.decryptString("");

			try {

				HttpContext response = HttpContext.getHttpContext();

				response.setResponseContentType(UserAction.decodeString(""));
				response.setResponseHeader(UserInfo.decryptString(""), UserAction.decodeString(""));
				response.setResponseHeader(UserInfo.decryptString(""), UserAction.decodeString(""));

				String FileName = tableName;
				// The entity name is URL-encoded before it is wrapped in fixed text, so non-ASCII
				// names can go in the header.
				FileName = UserInfo.decryptString("") + URLEncoder.encode(FileName, UserAction.decodeString("")) + UserInfo.decryptString("");

				response.setResponseHeader(UserAction.decodeString(""), FileName);

				// The bytes are read before the file is deleted, so the download is served from
				// memory. If the read throws, the message is printed and the file stays.
				byte[] data = FileUtil.streamToBinArray(loadPath);

				FileUtil.deleteFile(loadPath);

				// The length header is taken from the byte count actually read.
				response.setResponseHeader(UserInfo.decryptString(""), ConvertUtil.toString(data.length));
				response.write(data);

				// 删除服务器上文件
				FileUtil.deleteFile(tableName, true);
			}
			catch(Exception e) {
				System.out.println(e.getMessage());
			}

		}

	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetExportData(String strEntId) {

		// bResult stays false unless the entity exists and has at least one attribute.
		XOSBResult result = new XOSBResult();

		EntInfo oEntInfo = MDUtil.getEntInfoById(strEntId);
		if(oEntInfo != null) {

			JsonArray dataArray = new JsonArray();
			EntAttrInfoColl attrs = oEntInfo.getAttrs();

			if(attrs != null && attrs.size() > 0) {

				JsonValue attrValue;

				for(EntAttrInfo attr : attrs) {

					attrValue = new JsonValue();

					attrValue.setAttrValue(UserInfo.decryptString(""), attr.getAttrId());
					attrValue.setAttrValue(UserAction.decodeString(""), attr.getAttrName());

					dataArray.add(attrValue);

				}

			}

			if(dataArray.size() > 0) {
				result.oResult = dataArray;
				result.bResult = true;
			}
		}

		return result;
	}

	// 从末尾起两两处理字符：后一个异或 0x78，前一个异或 0x14
	public static String decodeString(String s) {

		// Pairs are taken from the end, so with an odd length the first character gets the 'x'
		// step. With length 3, index 2 uses 0x78, index 1 uses 0x14 and index 0 uses 0x78. With
		// length 4, index 0 uses 0x14.
		int len = s.length();
		char[] newArray = new char[len];
		int i = len - 1;

		while(i >= 0) {

			newArray[i] = (char)(s.charAt(i) ^ 'x');

			// Stops once no earlier character is left to pair.
			if(i-1 < 0) break;

			newArray[i-1] = (char)(s.charAt(i-1) ^ 0x14);

			i-=2;
		}

		return new String(newArray);

	}

	/**
	 * Returns its argument unchanged, as getKey below also does.
	 */
	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String getKey(String s) {
		return s;
	}
}
