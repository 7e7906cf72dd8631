/*
 * Plain record of one file or folder on the storage medium, filled by LocalFileStorage. Folders
 * keep length 0, and both times start at construction until they are overwritten.
 */
package xos.file;

import xos.lang.DateTime;

/**
 * 存储介质上文件或文件夹的信息(路径为存储路径,以"/"分隔)
 */
public class SysFileInfo
{
	public SysFileInfo()
	{
		name = "";
		fullName = "";
		path = "";
		type = "";
		length = 0;
		lastWriteTime = DateTime.now();
		creationTime = DateTime.now();
	}

	public String name;
	public String fullName;
	public String path;
	public String type;
	public long length;
	public DateTime lastWriteTime;
	public DateTime creationTime;
}
