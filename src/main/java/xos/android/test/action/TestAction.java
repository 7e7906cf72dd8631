/*
 * Exposes diagnostic entry points that time work and report or log the result. The four schema
 * loaders each replace the static entitySchema and return its entity count with the elapsed time.
 * CopySchema reads that field, so it only clones entities after one of the loaders has run. Test
 * logs media and site-file listings, then copies a database file to an external path. runSqlTests
 * exercises the BuildSQL condition builders and times SqlDB inserts and updates in three styles:
 * one batched string, record by record, and record by record on an explicitly opened connection.
 * runPreparedUpdate goes straight through JDBC.
 */
package xos.android.test.action;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.sqldroid.DebugPrinter;
import org.sqldroid.SQLiteDatabase;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.android.AndroidUtil;
import xos.android.FileManager;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.MetadataSchema;
import xos.sql.BuildSQL;
import xos.sql.db.SqlDB;
import xos.sql.db.SqlDBSchema;
import xos.thread.StopWatch;

@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None, moduleID="TestAction")
public class TestAction {
	/**
	 * Shared by all instances and requests; null until a Load method runs, then holds the most
	 * recently loaded schema, which CopySchema reads.
	 */
	static MetadataSchema entitySchema = null;
	/**
	 * Always true, since the only constructor assigns true and nothing else writes it.
	 */
	final boolean enabled;
	
	public TestAction() {
		this.enabled = true;
	}
	
	/**
	 * Starts the watch before calling the loader, so the reported time covers only the load. The
	 * message joins two text pieces, the entity count and the elapsed string; for a 12-entity
	 * schema the count part is "12". A null schema from the loader would make getEntities throw a
	 * NullPointerException.
	 */
	@ExportMethod
	(rightState = ExportMethod.RightStateRequirement.Guest)
	public String LoadSchemaXML_JsonUtil() {
		StopWatch watch = new StopWatch();
		watch.start();
		entitySchema = SchemaLoader.LoadSchemaXML_JsonUtil();
		return SQLiteDatabase.ALLATORIxDEMO("") + entitySchema.getEntities().size() + DebugPrinter.ALLATORIxDEMO("") + watch.getElapsedString();
	}

	/**
	 * Same timing and message as LoadSchemaXML_JsonUtil, but loads through
	 * SchemaLoader.LoadSchemaJSON_JsonUtil and replaces the shared schema with its result.
	 */
	@ExportMethod
	(rightState = ExportMethod.RightStateRequirement.Guest)
	public String LoadSchemaJSON_JsonUtil() {
		StopWatch watch = new StopWatch();
		watch.start();
		entitySchema = SchemaLoader.LoadSchemaJSON_JsonUtil();
		return SQLiteDatabase.ALLATORIxDEMO("") + entitySchema.getEntities().size() + DebugPrinter.ALLATORIxDEMO("") + watch.getElapsedString();
	}

	/**
	 * Same timing and message pattern, using SchemaLoader.LoadSchemaXML.
	 */
	@ExportMethod
	(rightState = ExportMethod.RightStateRequirement.Guest)
	public String LoadSchemaXML() {
		StopWatch watch = new StopWatch();
		watch.start();
		entitySchema = SchemaLoader.LoadSchemaXML();
		return SQLiteDatabase.ALLATORIxDEMO("") + entitySchema.getEntities().size() + DebugPrinter.ALLATORIxDEMO("") + watch.getElapsedString();
	}

	/**
	 * Same timing and message pattern, using SchemaLoader.LoadSchemaJSON.
	 */
	@ExportMethod
	(rightState = ExportMethod.RightStateRequirement.Guest)
	public String LoadSchemaJSON() {
		StopWatch watch = new StopWatch();
		watch.start();
		entitySchema = SchemaLoader.LoadSchemaJSON();
		return SQLiteDatabase.ALLATORIxDEMO("") + entitySchema.getEntities().size() + DebugPrinter.ALLATORIxDEMO("") + watch.getElapsedString();
	}

	/**
	 * Measures only the cost of cloning. Each entity's clone goes into a local MetadataSchema that
	 * is dropped when the method returns, and the shared schema is left unchanged. With no schema
	 * loaded, the loop is skipped and the reported time covers just the null check.
	 */
	@ExportMethod
	(rightState = ExportMethod.RightStateRequirement.Guest)
	public String CopySchema() {
		StopWatch watch = new StopWatch();
		watch.start();
		if (entitySchema != null) {
			MetadataSchema schema = new MetadataSchema();
			// The size is read once before the loop, so each entity is cloned exactly once, in
			// list order.
			int count = entitySchema.getEntities().size();
			for (int i = 0; i < count; i++) {
				EntInfo entity = entitySchema.getEntities().get(i).clone();
				schema.getEntities().add(entity);
			}
		}
		return SQLiteDatabase.ALLATORIxDEMO("") + watch.getElapsedString();
	}	

	/**
	 * Joins AndroidUtil.getSiteFiles into one string, using a DebugPrinter text as the separator
	 * argument to ConvertUtil.toString.
	 */
	@ExportMethod
	(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetSiteFiles() {
		return ConvertUtil.toString(AndroidUtil.getSiteFiles(), DebugPrinter.ALLATORIxDEMO(""));
	}	

	/**
	 * Returns nothing to the caller; the elapsed time for the whole test() run appears only as a
	 * toast.
	 */
	@ExportMethod
	(rightState = ExportMethod.RightStateRequirement.Guest)
	public void Test() {
		StopWatch watch = new StopWatch();
		watch.start();
		test();
		AndroidUtil.showToast(SQLiteDatabase.ALLATORIxDEMO("") + watch.getElapsedString());
	}	

	/**
	 * Runs in fixed order: media listings, then the site-file list, then the file copy. The
	 * destination is resolved under the external XOS path and the source under the DB path.
	 * createParentFolder runs before streamCopy so that the destination's folder is in place when
	 * the copy writes.
	 */
	protected void test() {
		logMediaFiles();

		Util.appendLog(ConvertUtil.toString(AndroidUtil.getSiteFiles(), DebugPrinter.ALLATORIxDEMO("")));

		String pathName = AndroidUtil.addExtXOSPathToFileName(
			SQLiteDatabase.ALLATORIxDEMO("")
		);
		String srcPathName = Util.addDBPathToFileName(
			DebugPrinter.ALLATORIxDEMO("")
		);
		FileUtil.createParentFolder(pathName);
		FileUtil.streamCopy(srcPathName, pathName);
	}

	/**
	 * Writes one log line per listing, each a text prefix plus the listing's JSON, bracketed by an
	 * opening and a closing log line. The listings are image folders, music, videos, files of the
	 * audio, image and video types, and app infos.
	 */
	void logMediaFiles() {
		logDebug(SQLiteDatabase.ALLATORIxDEMO(""));

		JsonValue folders = FileManager.getImageFolders(true);
		logDebug(DebugPrinter.ALLATORIxDEMO("") + folders.toJSONString());

		JsonValue music = FileManager.getMusics();
		logDebug(SQLiteDatabase.ALLATORIxDEMO("") + music.toJSONString());

		JsonValue video = FileManager.getVideos();
		logDebug(DebugPrinter.ALLATORIxDEMO("") + video.toJSONString());

		JsonValue filesOfType1 = FileManager.getFilesByType(FileManager.TYPE_AUDIO);
		logDebug(SQLiteDatabase.ALLATORIxDEMO("") + filesOfType1.toJSONString());

		JsonValue filesOfType0 = FileManager.getFilesByType(FileManager.TYPE_IMAGE);
		logDebug(DebugPrinter.ALLATORIxDEMO("") + filesOfType0.toJSONString());

		JsonValue filesOfType2 = FileManager.getFilesByType(FileManager.TYPE_VIDEO);
		logDebug(SQLiteDatabase.ALLATORIxDEMO("") + filesOfType2.toJSONString());

		JsonValue apps = FileManager.getAppInfos();
		logDebug(DebugPrinter.ALLATORIxDEMO("") + apps.toJSONString());
		
		logDebug(SQLiteDatabase.ALLATORIxDEMO(""));
	}

	/**
	 * Runs three phases: building SQL condition strings, creating the DB schema from config XML,
	 * and three timed insert/update runs followed by a schema and data-set dump. Every result only
	 * reaches the debug log.
	 */
	void runSqlTests() {
		logDebug(SQLiteDatabase.ALLATORIxDEMO(""));
		
		// Each single-condition builder result is wrapped between two text pieces; none of these
		// strings is executed, they are only logged together below.
		String SQL_EquStr = DebugPrinter.ALLATORIxDEMO("") + BuildSQL.equStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO("")) + SQLiteDatabase.ALLATORIxDEMO("");		
		String SQL_EquNumber = DebugPrinter.ALLATORIxDEMO("") + BuildSQL.equNumber(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO("")) + SQLiteDatabase.ALLATORIxDEMO("");
		String SQL_Like = DebugPrinter.ALLATORIxDEMO("") + BuildSQL.like(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO("")) + SQLiteDatabase.ALLATORIxDEMO("");		
		String SQL_InStr = DebugPrinter.ALLATORIxDEMO("") + BuildSQL.inStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO("")) + SQLiteDatabase.ALLATORIxDEMO("");
		String SQL_BetweenStr = DebugPrinter.ALLATORIxDEMO("") + BuildSQL.betweenStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO("")) + DebugPrinter.ALLATORIxDEMO("");
		String SQL_BetweenDate = SQLiteDatabase.ALLATORIxDEMO("") + BuildSQL.betweenDate(DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO("")) + SQLiteDatabase.ALLATORIxDEMO("");
		String SQL_BetweenNumber = DebugPrinter.ALLATORIxDEMO("") + BuildSQL.betweenNumber(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO("")) + DebugPrinter.ALLATORIxDEMO("");
		
		// Builds the AND chain by passing each call's result as the next call's last argument,
		// starting from "". The condition text therefore accumulates, and andBool with true
		// finishes it.
		String SQL_AndEquStr = BuildSQL.andEquStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), "");
		String SQL_AndEquNumber = BuildSQL.andEquNumber(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQL_AndEquStr);
		String SQL_AndLike = BuildSQL.andLike(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQL_AndEquNumber);
		String SQL_AndInStr = BuildSQL.andInStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQL_AndLike);
		String SQL_AndBetweenStr = BuildSQL.andBetweenStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO(""), SQL_AndInStr);
		String SQL_AndBetweenDate = BuildSQL.andBetweenDate(DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQL_AndBetweenStr);
		String SQL_AndBetweenNumber = BuildSQL.andBetweenNumber(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO(""), SQL_AndBetweenDate);
		String SQL_AndBool = BuildSQL.andBool(true, SQL_AndBetweenNumber, DebugPrinter.ALLATORIxDEMO(""));
		String SQL_AndPart = SQLiteDatabase.ALLATORIxDEMO("") + SQL_AndBool + DebugPrinter.ALLATORIxDEMO("");

		// Builds the OR chain the same way as the AND chain, starting from "" and finishing with
		// orBool.
		String SQL_OrEquStr = BuildSQL.orEquStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), "");
		String SQL_OrEquNumber = BuildSQL.orEquNumber(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQL_OrEquStr);
		String SQL_OrLike = BuildSQL.orLike(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQL_OrEquNumber);
		String SQL_OrInStr = BuildSQL.orInStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQL_OrLike);
		String SQL_OrBetweenStr = BuildSQL.orBetweenStr(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO(""), SQL_OrInStr);
		String SQL_OrBetweenDate = BuildSQL.orBetweenDate(DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQL_OrBetweenStr);
		String SQL_OrBetweenNumber = BuildSQL.orBetweenNumber(SQLiteDatabase.ALLATORIxDEMO(""), DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO(""), SQL_OrBetweenDate);
		String SQL_OrBool = BuildSQL.orBool(true, SQL_OrBetweenNumber, DebugPrinter.ALLATORIxDEMO(""));
		String SQL_OrPart = SQLiteDatabase.ALLATORIxDEMO("") + SQL_OrBool + DebugPrinter.ALLATORIxDEMO("");

		logDebug(SQLiteDatabase.ALLATORIxDEMO("") + SQL_EquStr + SQL_EquNumber + SQL_Like + SQL_InStr + SQL_BetweenStr + SQL_BetweenDate + SQL_BetweenNumber + SQL_AndPart + SQL_OrPart);
		
		MetadataSchema schema = null;
		// Reads the schema XML from the config path; an empty result leaves schema null, so no DB
		// schema is created.
		String schemaXml = FileUtil.streamToString(
			Util.addConfigPathToFileName(DebugPrinter.ALLATORIxDEMO(""))
		);
		
		if (schemaXml.length() > 0) {			
			schema = MetadataSchema.createFromXML(schemaXml);
		}
		
		if (schema != null) {
			// Only reached when the XML produced a schema; converts it with toDBSchema before
			// SqlDB creates it.
			SqlDB.getSqlDB().createDBSchema(schema.toDBSchema());
		}
		
		StopWatch watch = null;
		SqlDB db = null;
		JsonValue data = null;

		// inserts and updates collected into one batch and executed at once
		watch = new StopWatch();
		watch.start();
		// Batch phase: each record's insert and update SQL are appended to one builder and sent in
		// a single executeNonQuery. The nested loops run 1 × 1, so one record is written.
		db = SqlDB.getSqlDB();
		StringBuilder batchSQL = new StringBuilder();
		batchSQL.append(SQLiteDatabase.ALLATORIxDEMO(""));
		
		for (int t11 = 0; t11 < 1; t11++) {
			for (int t12 = 0; t12 < 1; t12++) {
				JsonValue rec = new JsonValue();
				XHashtable rec_SqlPKValues = new XHashtable();
				// The same generated key is stored as a record attribute and put into
				// rec_SqlPKValues, so the update that follows targets the row just inserted.
				String pkValue = Util.newGuid16StrID();

				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), pkValue);
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), Util.newGuid16StrID());
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), Util.newGuid16StrID());
				// The record mixes sample types: integer 123, double 123.456, date-time, date and
				// time strings from DateTime.now(), a boolean, and further generated IDs.
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), 123);
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), 123.456);
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()));
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), ConvertUtil.dateToString(DateTime.now()));
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), ConvertUtil.timeToString(DateTime.now()));
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), true);
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), Util.newGuid16StrID());
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), Util.newGuid16StrID());
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), Util.newGuid16StrID());
				
				batchSQL.append(db.buildSQLInsert(DebugPrinter.ALLATORIxDEMO(""), rec, true));

				rec_SqlPKValues.put(SQLiteDatabase.ALLATORIxDEMO(""), pkValue);
				batchSQL.append(db.buildSQLUpdate(DebugPrinter.ALLATORIxDEMO(""), rec, rec_SqlPKValues));
			}
		}
		
		// The timing includes building the batch string as well as executing it.
		db.executeNonQuery(batchSQL.toString());
		logDebug(SQLiteDatabase.ALLATORIxDEMO("") + watch.getElapsedString());

		// record by record
		watch = new StopWatch();
		watch.start();		
		db = SqlDB.getSqlDB();
		
		db.executeNonQuery(DebugPrinter.ALLATORIxDEMO(""));
		
		for (int t21 = 0; t21 < 1; t21++) {
			// Record-by-record phase: 1 × 5 = 5 records, each written by a separate insertRecord
			// call and then a separate updateRecord call.
			for (int t22 = 0; t22 < 5; t22++) {
				JsonValue rec = new JsonValue();
				XHashtable rec_SqlPKValues = new XHashtable();
				String pkValue = Util.newGuid16StrID();

				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), pkValue);
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), Util.newGuid16StrID());
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), Util.newGuid16StrID());
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), 123);
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), 123.456);
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()));
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), ConvertUtil.dateToString(DateTime.now()));
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), ConvertUtil.timeToString(DateTime.now()));
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), true);
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), Util.newGuid16StrID());
				rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), Util.newGuid16StrID());
				rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), Util.newGuid16StrID());
				
				db.insertRecord(SQLiteDatabase.ALLATORIxDEMO(""), rec);

				rec_SqlPKValues.put(DebugPrinter.ALLATORIxDEMO(""), pkValue);
				db.updateRecord(SQLiteDatabase.ALLATORIxDEMO(""), rec, rec_SqlPKValues);
			}
		}
		
		logDebug(DebugPrinter.ALLATORIxDEMO("") + watch.getElapsedString());
		
		// record by record on a connection kept open
		watch = new StopWatch();
		watch.start();		
		db = SqlDB.getSqlDB();
		
		// The kept-open phase runs only if open() succeeds; otherwise it writes nothing and logs
		// no timing.
		if (db.open()) {
			db.executeNonQuery(SQLiteDatabase.ALLATORIxDEMO(""));
			
			for (int t31 = 0; t31 < 1; t31++) {
				// Again 1 × 5 = 5 records, inserted and updated between the open() and close()
				// calls.
				for (int t32 = 0; t32 < 5; t32++) {
					JsonValue rec = new JsonValue();
					XHashtable rec_SqlPKValues = new XHashtable();
					String pkValue = Util.newGuid16StrID();
	
					rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), pkValue);
					rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), Util.newGuid16StrID());
					rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), Util.newGuid16StrID());
					rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), 123);
					rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), 123.456);
					rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), ConvertUtil.dateTimeToString(DateTime.now()));
					rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), ConvertUtil.dateToString(DateTime.now()));
					rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), ConvertUtil.timeToString(DateTime.now()));
					rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), true);
					rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), Util.newGuid16StrID());
					rec.setAttrValue(DebugPrinter.ALLATORIxDEMO(""), Util.newGuid16StrID());
					rec.setAttrValue(SQLiteDatabase.ALLATORIxDEMO(""), Util.newGuid16StrID());
					
					db.insertRecord(DebugPrinter.ALLATORIxDEMO(""), rec);
	
					rec_SqlPKValues.put(SQLiteDatabase.ALLATORIxDEMO(""), pkValue);
					db.updateRecord(DebugPrinter.ALLATORIxDEMO(""), rec, rec_SqlPKValues);				
				}
			}
			
			// Closes the connection opened above before the elapsed time is logged, so the logged
			// time includes the close.
			db.close();
					
			logDebug(SQLiteDatabase.ALLATORIxDEMO("") + watch.getElapsedString());
		}

		db = SqlDB.getSqlDB();
		// Reads the DB schema back from a fresh SqlDB handle and logs it as JSON, passing 0 to
		// toJSONString.
		SqlDBSchema dbSchema = db.getDBSchema();
		logDebug(DebugPrinter.ALLATORIxDEMO("") + dbSchema.toJSONString(0));

		// The field ID map of one table from the read-back schema is passed to executeDataSet. A
		// null data set is skipped, so only a returned set is logged.
		XHashBase fieldIDMapHas = dbSchema.getTable(SQLiteDatabase.ALLATORIxDEMO("")).getFieldIDMapHas();
		data = db.executeDataSet(DebugPrinter.ALLATORIxDEMO(""), SQLiteDatabase.ALLATORIxDEMO(""), fieldIDMapHas);
		if (data != null) {
			logDebug(DebugPrinter.ALLATORIxDEMO("") + data.toJSONString(0));
		}

		logDebug(SQLiteDatabase.ALLATORIxDEMO(""));
	}

	/**
	 * Writes one row through plain JDBC. The driver class is loaded by name, and the URL is a
	 * prefix followed by the DB file path. Any exception is caught and its stack trace printed, so
	 * a caller never sees a failure.
	 */
	void runPreparedUpdate() {
		try {
			Connection cn = null;
			PreparedStatement statement = null;
			Class.forName("");
			String dbURL = "" + Util.addDBPathToFileName(DebugPrinter.ALLATORIxDEMO(""));
			cn = DriverManager.getConnection(dbURL);
			
		    StringBuilder statementSQL = new StringBuilder();		    
		    statementSQL.append(SQLiteDatabase.ALLATORIxDEMO(""));
			// The SQL text is finished here by concatenation: a new GUID and two literal 1 values
			// go between text pieces, and prepareStatement receives the completed statement with
			// no parameters to bind.
			statementSQL.append(Util.newGuid16StrID() + DebugPrinter.ALLATORIxDEMO("") + 1 + SQLiteDatabase.ALLATORIxDEMO("") + 1 + DebugPrinter.ALLATORIxDEMO(""));			
			
			statement = cn.prepareStatement(statementSQL.toString());

			statement.executeUpdate();
			statement.close();			
			cn.close();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Every debug line in this class goes through here to Util.appendDebugLog.
	 */
	private static void logDebug(String text) {
		Util.appendDebugLog(text);
	}	
}
