/*
 * Builds paths under the data folder for public and temp files, deletes public files and folders,
 * and opens LocalFileStorage instances. Each storage is rooted in a folder named after its
 * database. The three get...FileStorage methods take the owner ID and the database name from
 * AppConfig and delegate to openFileStorage, which creates a new storage object on each call.
 */
package xos.file;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.Util;
import xos.app.AppConfig;
import xos.lang.StringCollection;

/**
 * 文件存储的工具:公共文件与临时文件的路径,应用、机构、用户数据的文件存储
 */
public class FileStorageUtil
{
	private static final String PUB_FILE_FOLDER = "PubFile/";
	private static final String TEMP_FILE_FOLDER = "TempFile/";
	private static final String STORAGE_FOLDER = "FileStorage/";

	/**
	 * 添加公共文件根路径到文件名;文件名为空时返回公共文件根路径
	 */
	public static String addPubFilePathToFileName( String strFileName )
	{
		// Leading separators are stripped first so the name stays under the public root:
		// "/a/b.txt" becomes "PubFile/a/b.txt" before the data path is added.
		return Util.addDataFilePathToFileName( PUB_FILE_FOLDER + FileUtil.trimStartPathSeparator( strFileName ) );
	}

	/**
	 * 添加临时文件根路径到文件名;文件名为空时返回临时文件根路径
	 */
	public static String addTempFilePathToFileName( String strFileName )
	{
		return Util.addDataFilePathToFileName( TEMP_FILE_FOLDER + FileUtil.trimStartPathSeparator( strFileName ) );
	}

	/**
	 * 删除公共文件
	 * @param strFileNames 文件名列表
	 * @return 有文件被删除时返回 true
	 */
	public static boolean delPubFile_File( String strFileNames )
	{
		boolean rt = false;
		StringCollection sc = ConvertUtil.toStringColl( strFileNames );
		for( int i=0; i<sc.size(); i++ )
		{
			String strFileName = sc.get( i );
			// Blank entries are skipped, because they would resolve to the public root itself.
			if( strFileName.trim().length()>0 && FileUtil.deleteFile( addPubFilePathToFileName( strFileName ) ) )
				rt = true;
		}
		return rt;
	}

	/**
	 * 删除公共文件夹(含其下的文件);不删除公共文件根路径本身
	 */
	public static boolean delPubFile_Folder( String strPath )
	{
		// A null path, or one made only of separators, is refused because it would resolve to the
		// public root.
		if( strPath == null || FileUtil.trimStartPathSeparator( strPath ).length()<=0 )
			return false;
		return FileUtil.deleteFolder( addPubFilePathToFileName( strPath ), true, false );
	}

	/**
	 * 打开一个文件存储:记录存于数据库 strStorageDBName,文件数据存于资料目录下同名的文件夹
	 * @return 打开失败时返回 null
	 */
	public static FileStorage openFileStorage( String strUserUID, String strStorageDBName, String strStartPath, String strExcludeNameArr )
	{
		if( strUserUID == null || strStorageDBName == null || strStorageDBName.length()<=0 )
			return null;
		// The root folder and the database share a name: database "UserData" is stored under
		// "FileStorage/UserData" in the data path.
		FileStorage fs = new LocalFileStorage( Util.addDataFilePathToFileName( STORAGE_FOLDER + strStorageDBName ) );
		if( !fs.open( strUserUID, strStorageDBName, strStartPath, strExcludeNameArr ) )
			return null;
		return fs;
	}

	/**
	 * 当前应用的数据文件存储
	 */
	public static FileStorage getAppDataFileStorage()
	{
		// The app ID is passed as the owner where openFileStorage takes a user ID; the org variant
		// passes the org ID.
		return openFileStorage( AppConfig.getCurrentAppID(), AppConfig.getAppDataDBName(), "", "" );
	}

	/**
	 * 当前应用中本机构的数据文件存储
	 */
	public static FileStorage getAppOrgDataFileStorage()
	{
		return openFileStorage( AppConfig.getCurrentOrgID(), AppConfig.getAppOrgDataDBName(), "", "" );
	}

	/**
	 * 当前应用中当前用户的数据文件存储
	 */
	public static FileStorage getAppUserDataFileStorage()
	{
		return openFileStorage( AppConfig.getCurrentUserID(), AppConfig.getAppUserDataDBName(), "", "" );
	}
}
