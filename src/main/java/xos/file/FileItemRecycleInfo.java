/*
 * Recycle-bin record: who deleted the file and when, its name in the bin, and the FileItemInfo it
 * had; fileInfo starts null.
 */
package xos.file;

import xos.lang.DateTime;

/**
 * 回收站中的文件信息(FileRecycle 表的一条记录)
 */
public class FileItemRecycleInfo
{
	public FileItemRecycleInfo()
	{
		recId = "";
		delTime = DateTime.now();
		delUserUID = "";
		delUserName = "";
		recycleFullName = "";
		fileInfo = null;
	}

	public String recId;
	public DateTime delTime;
	public String delUserUID;
	public String delUserName;
	public String recycleFullName;
	public FileItemInfo fileInfo;
}
