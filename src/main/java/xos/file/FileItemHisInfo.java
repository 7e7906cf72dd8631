/*
 * Plain record of one saved version of a stored file: the file's ID, name and path, its size, and
 * its creation and last-write times with the user IDs and names. It also holds when and by whom
 * the version was saved, and the version's own full name.
 */
package xos.file;

import xos.lang.DateTime;

/**
 * 文件的历史版本信息(FileHis 表的一条记录);字段自行声明,JsonObject 只读取本类声明的字段
 */
public class FileItemHisInfo
{
	/**
	 * Every string starts empty and every time starts at the construction moment, so no field is
	 * null.
	 */
	public FileItemHisInfo()
	{
		recId = "";
		fileUID = "";
		name = "";
		path = "";
		fullName = "";
		length = 0;
		creationTime = DateTime.now();
		creationUserUID = "";
		creationUserName = "";
		lastWriteTime = DateTime.now();
		lastWriteUserUID = "";
		lastWriteUserName = "";
		hisTime = DateTime.now();
		hisUserUID = "";
		hisUserName = "";
		hisFullName = "";
	}

	public String recId;
	public String fileUID;
	public String name;
	public String path;
	public String fullName;
	public long length;
	public DateTime creationTime;
	public String creationUserUID;
	public String creationUserName;
	public DateTime lastWriteTime;
	public String lastWriteUserUID;
	public String lastWriteUserName;
	public DateTime hisTime;
	public String hisUserUID;
	public String hisUserName;
	public String hisFullName;
}
