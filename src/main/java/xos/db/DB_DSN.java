/*
 * Holds one database connection description: a lowercased sign, data source, initial catalog,
 * user, password and a map of further parameters. It is filled by parsing a connection string,
 * from separate parts plus a parameter string, or by copying another instance. Each init path
 * except the copy starts from clear(). After parsing, the recognised keys live in their own fields
 * and Params keeps only the leftover entries, which getParam and setParam then read and write.
 */
package xos.db;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.lang.XHashBase;
import xos.lang.XHashtable;
import xos.lang.XOSIResultCode;
import xos.net.client.ClientBase;

public class DB_DSN {

	public String DBSign;
	public String DataSource;
	public String InitialCatalog;
	public String User;
	public String PassWord;
	public XHashBase Params;

	public DB_DSN() {
		clear();
	}

	/**
	 * Sets every text field to an empty string and gives Params a new empty XHashtable, so no
	 * field is null once the constructor has run.
	 */
	public void clear() {
		DBSign = "";
		DataSource = "";
		InitialCatalog = "";
		User = "";
		PassWord = "";
		Params = new XHashtable();
	}

	public void init(DB_DSN dsn) {
		DBSign = dsn.DBSign;
		DataSource = dsn.DataSource;
		InitialCatalog = dsn.InitialCatalog;
		User = dsn.User;
		PassWord = dsn.PassWord;
		// Params is taken through clone() instead of sharing the source's map reference.
		Params = dsn.Params.clone();
	}
	
	public String getParam(String strKey, String strDefaultValue) {
		// Looks the key up ignoring case and returns the default when it is absent; the cast
		// expects the stored value to be a String.
		String strVal = (String) Params.getValueNoCase(strKey, strDefaultValue);
		return strVal;
	}

	public void setParam(String strKey, String strVal) {
		Params.put(strKey, strVal);
	}
	
	public void init(String strConnectionString) {
		clear();

		String strDBSign = "";
		String strDSN = "";
		int pos = strConnectionString.indexOf(XOSIResultCode.ALLATORIxDEMO(""));
		// A sign prefix counts only when the separator is at index 1 or later. For example, a
		// separator at index 5 gives characters 0–4, lowercased, as the sign and the text from
		// index 8 on as the DSN. At index 0, or when no separator is found, the sign stays empty.
		if (pos > 0) {
			strDBSign = StringUtil.substr(strConnectionString, 0, pos).toLowerCase();
			strDSN = StringUtil.substr(strConnectionString, pos + 3);
		}
		else {
			strDSN = strConnectionString;
		}

		// With an empty sign nothing is parsed, and every field keeps the value clear() gave it.
		if (strDBSign != null && strDBSign.length() > 0) {
			Params = ConvertUtil.toListHash(strDSN, ClientBase.ALLATORIxDEMO(""), false);
			this.DBSign = strDBSign.toLowerCase();	
			// Each recognised key is found ignoring case, copied into its field and then removed,
			// so Params ends up holding only the remaining entries.
			String strKey = Params.findKeyNoCase(XOSIResultCode.ALLATORIxDEMO(""));
			if (strKey != null) {
				DataSource = (String) Params.getValue(strKey, "");
				Params.remove(strKey);
			}
			strKey = Params.findKeyNoCase(ClientBase.ALLATORIxDEMO("")); 
			if(strKey!=null) {
				InitialCatalog = (String) Params.getValue(strKey, "");
				Params.remove(strKey);
			}
			strKey = Params.findKeyNoCase(XOSIResultCode.ALLATORIxDEMO("")); 
			if(strKey!=null) {
				User = (String) Params.getValue(strKey, "");
				Params.remove(strKey);
			}
			strKey = Params.findKeyNoCase(ClientBase.ALLATORIxDEMO("")); 
			if(strKey!=null) {
				PassWord = (String) Params.getValue(strKey, "");
				Params.remove(strKey);
			}
		}
	}
	
	public void init(String strDBSign, String strDataSource, String strInitialCatalog, String strUser,
			String strPassWord) {
		init(strDBSign,strDataSource,strInitialCatalog,strUser,strPassWord,"");
	}
	
	public void init(String strDBSign, String strDataSource, String strInitialCatalog, String strUser,
			String strPassWord, String strParams) {
		clear();
		// A null or empty sign leaves the instance as clear() left it and ignores all the other
		// arguments.
		if (strDBSign != null && strDBSign.length() > 0) {
			this.DBSign = strDBSign.toLowerCase();	
			this.DataSource = strDataSource;
			this.InitialCatalog = strInitialCatalog;
			this.User = strUser;
			this.PassWord = strPassWord;
			this.Params = ConvertUtil.toHashtable(strParams, XOSIResultCode.ALLATORIxDEMO(""), false);
		}
	}

	@Override
	public String toString(){
		// Formats the five fields in declaration order, followed by Params turned back into text.
		return String.format(
				ClientBase.ALLATORIxDEMO(""),
				DBSign, DataSource, InitialCatalog, User, PassWord,ConvertUtil.toString(Params, XOSIResultCode.ALLATORIxDEMO("") , false));
	}
}
