/*
 * Plain record of one stored entry: names, path, type, size, creation and last-write times with
 * the user ID and name, and an optional JSON attribute object.
 */
package xos.file;

import xos.json.JsonObject;
import xos.lang.DateTime;

/**
 * 存储中的文件信息(FileInfo 表的一条记录)
 */
public class FileItemInfo
{
	public FileItemInfo()
	{
		recId = "";
		name = "";
		fullName = "";
		path = "";
		type = "";
		length = 0;
		creationTime = DateTime.now();
		creationUserUID = "";
		creationUserName = "";
		lastWriteTime = DateTime.now();
		lastWriteUserUID = "";
		lastWriteUserName = "";
		// attrs alone starts null; the other fields start empty or at the construction time.
		attrs = null;
	}

	public String recId;
	public String name;
	public String fullName;
	public String path;
	public String type;
	public long length;
	public DateTime creationTime;
	public String creationUserUID;
	public String creationUserName;
	public DateTime lastWriteTime;
	public String lastWriteUserUID;
	public String lastWriteUserName;
	public JsonObject attrs;
}
