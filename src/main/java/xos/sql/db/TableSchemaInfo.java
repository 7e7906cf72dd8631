/*
 * Holds one table's stored schema record: its id, GUID and a map from field id to field GUID.
 * fromTable or init fill the record, and renameFields applies it to a table read from the
 * database, restoring the stored id spelling and GUIDs. toSql and toRowSql render the record as
 * statement text for the XOS_SCHEMA_INFO table.
 */
package xos.sql.db;

import java.util.Map;
import java.util.Vector;

import xos.ConvertUtil;
import xos.lang.StringCollection;
import xos.lang.XHashtable;
import xos.lang.XListHash;
import xos.sql.NonQueryBatchService;

class TableSchemaInfo{
	String tableId="", tableGuid="";
	XListHash fieldMap=new XListHash();
	
	void renameFields(SqlDBTable table){
		table.TableGUID=this.tableGuid;
		table.TableID=this.tableId;
		SqlDBTableField field;
		Vector <SqlDBTableField> ds=table.getFields();
		String id, dbid;
		XHashtable map=new XHashtable();
		for(Integer i=0;i<ds.size();i++) {
			field=ds.get(i);
			// Matching is case-insensitive and yields the stored spelling: a column reported as
			// USERNAME with "UserName" stored becomes "UserName" and the rename is recorded.
			dbid=this.fieldMap.findKeyNoCase(field.FieldID);
			if(dbid!=null)
			{
				id=dbid;
				if(!field.FieldID.equals(id)){
					map.put(field.FieldID, id);
					field.FieldID=id;
				}
				id=this.getFieldGuid(id);
				field.FieldGUID=id;
			}
			else
				field.FieldGUID=field.FieldID;
		}
		// carry renamed field ids over to the primary key and the indexes
		if(map.size()>0){
			StringCollection coll=ConvertUtil.toStringColl(table.PrimaryKey);
			String val;
			for(Integer i=0;i<coll.size();i++) {
				val=coll.get(i);
				// Unmapped entries give the empty default and are left as they are.
				val=map.getValue(val,"").toString();
				if(val.length()>0)
					coll.set(i,val);
			}
			table.PrimaryKey=ConvertUtil.toString(coll);
			Vector <SqlDBTableIndex> indexes=table.getIndexs();
			SqlDBTableIndex index;
			SqlDBTableIndexField indexf;
			Vector <SqlDBTableIndexField> vindexf;
			for(Integer i=0;i<indexes.size();i++) {
				index=indexes.get(i);
				vindexf=index.Fields;
				for(Integer k=0;k<vindexf.size();k++){
					indexf=vindexf.get(k);
					val=map.getValue(indexf.FieldID,"").toString();
					if(val.length()>0)
						indexf.FieldID=val;
				}
			}
		}
	}
	private String buildFieldList(){
		if(this.fieldMap!=null){
			StringBuilder buf= new StringBuilder();
			Object key;
			Object val;
			String tmp, fieldId, fieldGuid;
			// Entries are emitted in the map's iteration order, each formatted with its id and
			// GUID.
			for (Map.Entry<Object, Object> entry : this.fieldMap.entrySet()) {
				key=entry.getKey();
				if(key!=null){
					val=entry.getValue();
					fieldId=key.toString();
					if(buf.length()>0)
						buf.append("");
					fieldGuid="";
					if(val!=null)
						fieldGuid=val.toString();
					tmp=String.format(NonQueryBatchService.decode(""), fieldId, fieldGuid);
					buf.append(tmp);
				}
			}
			return buf.toString();
		}
		return "";
	}
	String toRowSql(){
		// Both the uppercased id and the id as stored go into the row, alongside the GUID and the
		// field list.
		return String.format(NonQueryBatchService.decode(""), 
				"XOS_SCHEMA_INFO",
				SqlDB.toDBString(this.tableId.toUpperCase()),
				SqlDB.toDBString(this.tableId),
				SqlDB.toDBString(this.tableGuid),
				SqlDB.toDBString(this.buildFieldList()));
	}
	String toSql(){
		StringBuilder buf= new StringBuilder();
		buf.append(String.format(NonQueryBatchService.decode(""),
				"XOS_SCHEMA_INFO", SqlDB.toDBString(this.tableGuid)));
		buf.append(this.toRowSql());
		return buf.toString();
	}
	void init(String strTableId, String guid, String fields){
		this.tableId=strTableId;
		this.tableGuid=guid;
		this.fieldMap=ConvertUtil.toListHash(fields);
	}
	void fromTable(SqlDBTable tbl){
		SqlDBTableField field;
		this.tableId=tbl.TableID;
		this.tableGuid=tbl.TableGUID;
		// Cleared first so fields of a previously loaded table do not remain.
		this.fieldMap.clear();
		Vector <SqlDBTableField> ds=tbl.getFields();
		for(int i=0;i<ds.size();i++) {
			field=ds.get(i);
			this.fieldMap.put(field.FieldID, field.FieldGUID);
		}
	}
	/**
	 * Tries an exact match, then a case-insensitive one; returns null if neither finds the field.
	 */
	String getFieldGuid(String strFieldID){
		String tmp=null;
		Object obj;
		obj=this.fieldMap.get(strFieldID);
		if(obj==null){
			obj=this.fieldMap.getValueNoCase(strFieldID,null);
		}
		if(obj!=null) tmp=obj.toString();
		return tmp;
	}

}
