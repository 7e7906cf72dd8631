/*
 * Stores files through a database-backed abstraction: caller paths become storage paths under an
 * optional start path, with paths refused when their root segment is in an excluded set. Metadata
 * rows are kept in three tables (file info, history, recycle), while the physical bytes are
 * handled by abstract hooks that a subclass implements. Most single-file operations check that the
 * store is open, convert the path with toStoragePath, record a last error when the path is
 * rejected, optionally snapshot the current content into history, call a hook, and then refresh
 * the info row through saveFileInfo. Folder and recycle batch methods select rows and drive the
 * per-file methods, counting outcomes in BatchResult. Until open succeeds, methods do no work and
 * return empty, false or null results.
 */
package xos.file;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.db.DBAccess;
import xos.domain.Domain;
import xos.file.action.PubFileAction;
import xos.json.JsonArray;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

/**
 * Subclasses supply the physical storage through the abstract hooks at the end of the class. All
 * state is set by open and shared by every method, and the hooks always receive storage paths
 * rather than the caller's paths.
 */
public abstract class FileStorage
{
	/**
	 * Leaves the store closed with no database access, and with empty strings so that the length
	 * checks in other methods work before open is called.
	 */
	public FileStorage()
	{
		m_userUID = "";
		m_storageDBName = "";
	    m_startPath = "";
		m_excludeNameTable = new XHashtable();
		m_dbAccess = null;
		m_lastError = "";
	}
	
	public String getUserUID()
	{
		return m_userUID;
	}

	public String getStorageDBName()
	{
		return m_storageDBName;
	}

	public boolean open( String strUserUID, String strStorageDBName, String strStartPath, String strExcludeNameArr )
	{
		// Closes first so that reopening releases the previous connection and clears the old start
		// path and excluded names. If the checks below then fail, the store stays closed.
		close();
		
		// An empty user UID or database name makes open fail before any connection is attempted.
		if( strUserUID.length()<=0 || strStorageDBName.length()<=0 )
			return false;
		
		DBAccess dbAccess = DBAccess.getDBAccess( strStorageDBName, Domain.getUserID(), Domain.getUserName() );
		if( dbAccess == null )
			return false;
		
		m_dbAccess = dbAccess;
	
		m_userUID = strUserUID;
	    m_storageDBName = strStorageDBName;
	    // The start path is trimmed of separators so that toStoragePath can prefix it and
	    // toRelativePath can strip it without doubled separators.
	    m_startPath = FileUtil.trimPathSeparator( strStartPath );
	    
	    // The whole list is lowercased before it is split, and toStoragePath lowercases the root
	    // segment too, so the exclusion check ignores case. Duplicate names collapse into one key.
	    StringCollection sc = ConvertUtil.toStringColl( strExcludeNameArr.toLowerCase() );
	    for( int i=0; i<sc.size(); i++ )
	    {
	    	String v = sc.get( i );
	        m_excludeNameTable.put( v, v );
	    }
	        
	    return true;
	}
	
	public void close()
	{
		// Only acts while open; the last error is not reset here or by any successful call.
		if( isOpen() )
		{
			m_dbAccess.close();
			m_dbAccess = null;
		
			m_userUID = "";
			m_storageDBName = "";
		    m_startPath = "";
			m_excludeNameTable = new XHashtable();
		}
	}

	public boolean isOpen()
	{
	    return ( m_dbAccess != null );
	}
	
	public String getStartPath()
	{
	    return m_startPath;
	}
	
	public StringCollection getExcludeNameColl()
	{
	    // Returns the lowercased excluded names as they were stored by open, not as the caller
	    // first wrote them.
	    return m_excludeNameTable.keysToStrColl();
	}

	public BatchResult copyFolder( String strSourSubPath, String strDesSubPath, boolean bExistReplace )
	{
		BatchResult rtResult = new BatchResult();
		
		if( isOpen() )
		{
			String strFromStoragePath = toStoragePath( strSourSubPath );
			String strToStoragePath = toStoragePath( strDesSubPath );
			// Rejects the copy when either path is refused, when both paths are equal, or when the
			// destination starts with the source followed by a fixed suffix, which stops a folder
			// from being copied into its own subtree.
			if( strFromStoragePath.length()<=0 || strToStoragePath.length()<=0 || strFromStoragePath.equals( strToStoragePath ) || strToStoragePath.startsWith( strFromStoragePath+PubFileAction.ALLATORIxDEMO("") ) )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
		        String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), strFromStoragePath );
			    // The query is formatted from the source storage path, and the matching rows are
			    // read once before the loop, so copies made during the loop are not selected
			    // again.
			    XArrayList items = selectFile( strWhere, PubFileAction.ALLATORIxDEMO("") );
			    
			    rtResult.iTotal = items.size();
			    for( int i=0; i<rtResult.iTotal; i++ )
			    {
			    	FileItemInfo file = (FileItemInfo)items.get(i);
			    	if( file != null )
			    	{
			    		String lpFile = toRelativePath( file.fullName );
			    		// The destination is built by cutting the source sub-path length off the
			    		// relative file path. For example, source "a/b" and file "a/b/c/x.txt"
			    		// give "/c/x.txt", which trims to "c/x.txt" and is then appended to the
			    		// destination sub-path with a fixed joiner.
			    		String lpDesFile = strDesSubPath + PubFileAction.ALLATORIxDEMO("") + FileUtil.trimPathSeparator( StringUtil.substr( lpFile, strSourSubPath.length() ) );
			    		// Each file goes through copyFile, so existing destinations are replaced
			    		// only when bExistReplace is set. A refused copy counts as an error.
			    		if( copyFile( lpFile, lpDesFile, bExistReplace ) )
			    			rtResult.iOK += 1;
			    		else
			    			rtResult.iError += 1;
			    	}
			    }
			}
		}
		
		return rtResult;
	}
	
	public BatchResult moveFolder( String strSourSubPath, String strDesSubPath, boolean bExistReplace )
	{
		BatchResult rtResult = new BatchResult();
		
		if( isOpen() )
		{
			String strFromStoragePath = toStoragePath( strSourSubPath );
			String strToStoragePath = toStoragePath( strDesSubPath );
			if( strFromStoragePath.length()<=0 || strToStoragePath.length()<=0 || strFromStoragePath.equals( strToStoragePath ) || strToStoragePath.startsWith( strFromStoragePath+PubFileAction.ALLATORIxDEMO("") ) )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
		        String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), strFromStoragePath );
			    XArrayList items = selectFile( strWhere, PubFileAction.ALLATORIxDEMO("") );
			    
			    rtResult.iTotal = items.size();
			    for( int i=0; i<rtResult.iTotal; i++ )
			    {
			    	FileItemInfo file = (FileItemInfo)items.get(i);
			    	if( file != null )
			    	{
			    		String lpFile = toRelativePath( file.fullName );
			    		String lpDesFile = strDesSubPath + PubFileAction.ALLATORIxDEMO("") + FileUtil.trimPathSeparator( StringUtil.substr( lpFile, strSourSubPath.length() ) );
			    		if( moveFile( lpFile, lpDesFile, bExistReplace ) )
			    			rtResult.iOK += 1;
			    		else
			    			rtResult.iError += 1;
			    	}
			    }
			    // The source directory is removed only when every file moved, so files that failed
			    // to move stay reachable at their old path.
			    if( rtResult.iError <= 0 )//如果没有未删除的
			    	removeFolderDir( strFromStoragePath );
			}
		}
		
		return rtResult;
	}

	public BatchResult delFolder( String strSubPath, boolean bRecycle )
	{
		BatchResult rtResult = new BatchResult();
		
		if( isOpen() )
		{
			// An empty storage path means the path was empty, had a dot in its directory part, or
			// had an excluded root.
			String strStoragePath = toStoragePath( strSubPath );
			if( strStoragePath.length() <= 0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
		        String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), strStoragePath );
			    XArrayList items = selectFile( strWhere, PubFileAction.ALLATORIxDEMO("") );
			    rtResult.iTotal = items.size();
			    
		        for( int i=0; i<rtResult.iTotal; i++ )
		        {
		        	FileItemInfo file = (FileItemInfo)items.get(i);
		        	if( file != null )
		        	{
		            	String lpFile = toRelativePath( file.fullName );
		            	// Each file is deleted through delFile, so bRecycle decides between moving
		            	// each file to the recycle area and deleting it for good.
		            	if( delFile( lpFile, bRecycle ) )
		            		rtResult.iOK += 1;
		            	else
		            		rtResult.iError += 1;
		        	}
		        }
		        // As in moveFolder, the directory survives whenever any file could not be deleted.
		        if( rtResult.iError <= 0 )//如果没有未删除的
		        	removeFolderDir( strStoragePath );
			}
		}

		return rtResult;
	}
	
	public boolean createFolder( String strSubPath )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strSubPath );
			if( strStoragePath.length() <= 0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				// createFolderDir only creates the physical directory; no info row is written for
				// folders.
				rt = createFolderDir( strStoragePath );
			}
		}
		
		return rt;
	}

	public XArrayList selectFolder( String strSubPath )
	{
		XArrayList rt = new XArrayList();
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strSubPath );
			if( strStoragePath.length() <= 0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				// Lists a single level, including files, by passing the storage path to the
				// subclass enumerator.
				rt = I_EnumFolder( strStoragePath, true, false );
			}
		}
		
		return rt;
	}

	public boolean isExistFolder( String strSubPath )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strSubPath );
			if( strStoragePath.length() <= 0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				rt = folderExists( strStoragePath );
			}
		}
		
		return rt;
	}

	public JsonValue selectFilePage( String strWhere, String strOrderBy, long iPageSize, long iCurrentPage )
	{
		JsonValue rt = new JsonValue();
		
		if( isOpen() )
			rt = m_dbAccess.selectPage( TABLE_FILE_INFO, "", strWhere, strOrderBy, iPageSize, iCurrentPage );

		return rt;
	}
		
	public FileItemInfo getFileInfo( String strFileName )
	{
		FileItemInfo rtFileInfo = null;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				FileItemInfo fileInfo = null;
				String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), strStoragePath );
				// Reads only the first matching row of the info table. The result is null when the
				// store is closed, the path is refused, no row exists, or the row does not
				// convert.
				JsonValue r = m_dbAccess.selectTop( TABLE_FILE_INFO, "", strWhere, "" );
				if( r != null )
					fileInfo = (FileItemInfo)r.toOBJ( FileItemInfo.class, null );
				if( fileInfo != null )
					rtFileInfo = fileInfo;
			}
		}
		
		return rtFileInfo;
	}

	public JsonValue selectRecyclePage( String strWhere, String strOrderBy, long iPageSize, long iCurrentPage )
	{
		JsonValue rt = new JsonValue();
		
		if( isOpen() )
			rt = m_dbAccess.selectPage( TABLE_FILE_RECYCLE, "", strWhere, strOrderBy, iPageSize, iCurrentPage );

		return rt;
	}

	public XArrayList selectFile( String strWhere, String strOrderBy )
	{
		XArrayList rtFileInfo = new XArrayList();
		
		if( isOpen() )
		{
			JsonValue r = m_dbAccess.select( TABLE_FILE_INFO, "", strWhere, strOrderBy );
			if( r != null )
			{
				JsonArray a = r.getValToArray();
				if( a != null && a.size()>0 )
				{
					for( int i=0; i<a.size(); i++ )
					{
						// Rows that fail to convert are skipped, so the list can be shorter than
						// the row count.
						FileItemInfo fileInfo = (FileItemInfo)a.get( i ).toOBJ( FileItemInfo.class, null );
						if( fileInfo != null )
							rtFileInfo.add( fileInfo );
					}
				}
			}
		}
		
		return rtFileInfo;
	}

	public boolean isExistFile( String strFileName )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				// Checks the physical data through the hook, not the info row.
				rt = fileExists( strStoragePath );
			}
		}
		
		return rt;
	}
	
	public boolean setFileAttr( String strFileName, JsonObject attrHas )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else if( attrHas == null )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				// A non-null attribute object replaces the stored attributes as a whole.
				// saveFileInfo also refreshes size and time from the physical file.
				rt = saveFileInfo( strStoragePath, attrHas );
			}
		}
		
		return rt;
	}
	
	public boolean createFile( String strFileName, long lFileSize, boolean bHis )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				// The history snapshot is taken before the data hook runs, so it keeps the
				// previous content. addHis records nothing when the file does not exist yet.
				if( bHis )
					addHis( strFileName );
	    	    rt = createFileSized( strStoragePath, lFileSize );
	    	    // Only the data result is returned; a failed metadata save does not change it.
	    	    if( rt )//创建成功
	    	    	saveFileInfo( strStoragePath, (JsonObject)null );
			}
		}
		
		return rt;
	}
	
	public boolean writeFile( String strFileName, long lStartPos, byte[] binBuffer, boolean bHis )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else if( binBuffer == null )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				// The snapshot is taken before the positional write, so the history keeps the
				// bytes that were about to be overwritten.
				if( bHis )
					addHis( strFileName );
				rt = writeFileBytesAt( strStoragePath, lStartPos, binBuffer );
	    	    if( rt )//写入成功
	    	    	saveFileInfo( strStoragePath, (JsonObject)null );
			}
		}
		
		return rt;
	}
	
	public byte[] getFile( String strFileName )
	{
		byte[] rt = null;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				rt = readFileBytes( strStoragePath );
			}
		}
		
		return rt;
	}

	public byte[] readFile( String strFileName, long lStartPos, long lLen )
	{
		byte[] rt = null;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else if( lStartPos < 0 || lLen < 0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				rt = readFileBytesRange( strStoragePath, lStartPos, lLen );
			}
		}
		
		return rt;
	}
	
	public boolean setFile( String strFileName, byte[] binBuffer, boolean bHis )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else if( binBuffer == null )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				// Whole-content replacement follows the same order: optional snapshot, then
				// replaceFileBytes, then refresh of the info row.
				if( bHis )
					addHis( strFileName );
				rt = replaceFileBytes( strStoragePath, binBuffer );
	    	    if( rt )//写入成功
	    	    	saveFileInfo( strStoragePath, (JsonObject)null );
			}
		}
		
		return rt;
	}

	public boolean setFileByText( String strFileName, String strValue, String strEncoding, boolean bHis )
	{
		byte[] binBuffer = ConvertUtil.stringToBytes( strValue, strEncoding );
		// A null result from the encoding conversion makes the call return false without touching
		// the file or setting a last error.
		if( binBuffer == null )
			return false;
		return setFile( strFileName, binBuffer, bHis );
	}

	public String getFileToText( String strFileName )
	{
		byte[] binBuffer = getFile( strFileName );
		if( binBuffer == null )
			return null;
		// Always decodes as UTF-8, whatever encoding was used when the text was written.
		return ConvertUtil.bytesToString( binBuffer, "UTF-8" );
	}

	public boolean appendFile( String strFileName, byte[] binBuffer, boolean bHis )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else if( binBuffer == null )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				if( bHis )
					addHis( strFileName );
				// Appending also goes through saveFileInfo afterwards, so the stored length
				// follows the new size.
				rt = appendFileBytes( strStoragePath, binBuffer );
	    	    if( rt )//写入成功
	    	    	saveFileInfo( strStoragePath, (JsonObject)null );
			}
		}
		
		return rt;
	}
	
	public boolean appendText( String strFileName, String strValue, String strEncoding, boolean bHis )
	{
		byte[] binBuffer = ConvertUtil.stringToBytes( strValue, strEncoding );
		if( binBuffer == null )
			return false;
		return appendFile( strFileName, binBuffer, bHis );
	}

	public boolean appendTextLine( String strFileName, String strValue, String strEncoding, boolean bHis )
	{
		// A fixed line ending is added before encoding, so it is encoded with the same charset as
		// the text.
		byte[] binBuffer = ConvertUtil.stringToBytes( (strValue + PubFileAction.ALLATORIxDEMO("")), strEncoding );
		if( binBuffer == null )
			return false;
		return appendFile( strFileName, binBuffer, bHis );
	}

	public boolean copyFile( String strFileName, String strNewFileName, boolean bExistReplace )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strFromStoragePath = toStoragePath( strFileName );
			String strToStoragePath = toStoragePath( strNewFileName );
			if( strFromStoragePath.length()>0 && strToStoragePath.length()>0 && !strFromStoragePath.equals( strToStoragePath ) )
			{
		        // The source must have an info row; data without a row is not copied.
		        FileItemInfo fileInfo1 = getFileInfo( strFileName );
		        if( fileInfo1 != null )
		        {
		        	FileItemInfo fileInfo2 = getFileInfo( strNewFileName );
		        	boolean bCopy = true;
		        	// Unlike moveFile, the destination is treated as existing only when it has an
		        	// info row. When replacing, its current content is snapshotted into its own
		        	// history first; without bExistReplace the method returns false and changes
		        	// nothing.
		        	if( fileInfo2 != null )
		        	{
		        		if( bExistReplace )//存在File，并且需要替换
		        			addHis( strNewFileName );//新文件加入历史
		        		else
		        			bCopy = false;
		        	}
		        	if( bCopy )
		        	{
					    rt = copyFileContent( strFromStoragePath, strToStoragePath );
					    if( rt )
					    {
					        if( fileInfo2 == null )//无新文件记录
					        {
					            // A fresh record ID keeps the copy from sharing the source's key.
					            // The copy keeps the source's creation fields and attributes.
					            fileInfo1.recId = Util.newGuid16StrID();
					            fileInfo1.name = FileUtil.getFileName(strToStoragePath);
					            fileInfo1.fullName = strToStoragePath;
					            fileInfo1.path = FileUtil.trimPathSeparator(FileUtil.getFilePath(strToStoragePath));
					        }
					        else//已存在新文件记录
					        {
					            // An existing destination row keeps its own record ID, creation
					            // fields and attributes, and takes size, type and write time from
					            // the source, stamped with the current user.
					            fileInfo2.lastWriteTime = fileInfo1.lastWriteTime;
					            fileInfo2.length = fileInfo1.length;
					            fileInfo2.type = fileInfo1.type;
					            fileInfo2.lastWriteUserUID = Domain.getUserID();
					            fileInfo2.lastWriteUserName = Domain.getUserName();
					            fileInfo1 = fileInfo2;
					        }
							
							JsonValue r = JsonValue.createOBJ( fileInfo1 );
							if( fileInfo2 != null )
							{
								String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), fileInfo2.recId );
								// The row is updated by the destination's record ID when it
								// existed; otherwise a new row is inserted.
								rt = m_dbAccess.updateSet( TABLE_FILE_INFO, r, strWhere, false );
							}
							else
								rt = m_dbAccess.insert( TABLE_FILE_INFO, r, false );
					    }
		        	}
		        }
			}
		}
		
		return rt;
	}

	public boolean moveFile( String strFileName, String strNewFileName, boolean bExistReplace )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strFromStoragePath = toStoragePath( strFileName );
			String strToStoragePath = toStoragePath( strNewFileName );
			if( strFromStoragePath.length()>0 && strToStoragePath.length()>0 && !strFromStoragePath.equals( strToStoragePath ) )
			{
		        FileItemInfo fileInfo1 = getFileInfo( strFileName );
		        if( fileInfo1 != null )
		        {
		        	boolean bMove = true;
		        	// Here destination existence is checked on the physical data. Replacing
		        	// deletes it permanently through delFile, which also removes its info row and
		        	// history.
		        	if( fileExists( strToStoragePath ) )
		        	{
		        		if( bExistReplace )//新文件已存在，并且需要替换( 先要删除新文件 )
		        			delFile( strNewFileName, false );//删除新文件
		        		else
		        			bMove = false;
		        	}
		        	if( bMove )
		        	{
					    rt = moveFileData( strFromStoragePath, strToStoragePath );
					    if( rt )
					    {
					    	fileInfo1.name = FileUtil.getFileName( strToStoragePath );
					    	fileInfo1.fullName = strToStoragePath;
					    	fileInfo1.path = FileUtil.trimPathSeparator( FileUtil.getFilePath( strToStoragePath ) );
						    // The source row is updated in place, so its record ID, and the
						    // history rows keyed by it, carry over to the new path.
						    String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), fileInfo1.recId );
							JsonValue r = JsonValue.createOBJ( fileInfo1 );
						    rt = m_dbAccess.updateSet( TABLE_FILE_INFO, r, strWhere, false );
		    	    		if( rt )//成功
		    	    			updateHisName( fileInfo1.recId, strNewFileName );//更新历史记录名称
					    }
		        	}
		        }
			}
		}
		
		return rt;
	}

	public boolean delFile( String strFileName, boolean bRecycle )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFileName );
			if( strStoragePath.length()<=0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else if( bRecycle )
			{
				// Recycling moves the data and the info row out; history rows are left in place
				// for a later restore or purge.
				rt = recycleFile( strFileName );
			}
			else
			{
				// The row is looked up after the data is gone, which works because getFileInfo
				// reads only the database. The return value reflects the data deletion only.
				rt = deleteFileData( strStoragePath );//删除文件数据
				FileItemInfo fileInfo = getFileInfo( strFileName );
				if( fileInfo != null )
				{
					String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), fileInfo.recId );
					m_dbAccess.delRecord( TABLE_FILE_INFO, strWhere, false );
					// Permanent deletion also removes every history snapshot of the file.
					clearHis( fileInfo.recId );
				}
			}
		}
		
		return rt;
	}

	public byte[] getHisFile( String strFileUID, String strHisUID )
	{
		byte[] rt = null;
		
		FileItemHisInfo his = getHisInfo( strFileUID, strHisUID );
		if( his != null )
			rt = readFileBytes( his.hisFullName );
		
		return rt;
	}
	
	public byte[] readHisFile( String strFileUID, String strHisUID, long lStartPos, long lLen )
	{
		byte[] rt = null;
		
		FileItemHisInfo his = getHisInfo( strFileUID, strHisUID );
		if( his != null )
		{
			if( lStartPos < 0 || lLen < 0 )
			{
		        setLastError( PubFileAction.ALLATORIxDEMO("") );
			}
			else
			{
				rt = readFileBytesRange( his.hisFullName, lStartPos, lLen );
			}
		}
	
		return rt;
	}

	public FileItemHisInfo getHisInfo( String strFileUID, String strHisUID )
	{
		FileItemHisInfo rtFileInfo = null;
		
		// Both IDs must be non-empty, and the query is formatted from both.
		if( isOpen() && strFileUID.length()>0 && strHisUID.length()>0 )
		{
			FileItemHisInfo fileInfo = null;
			String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), strFileUID, strHisUID );
			JsonValue r = m_dbAccess.selectTop( TABLE_FILE_HIS, "", strWhere, "" );
			if( r != null )
				fileInfo = (FileItemHisInfo)r.toOBJ( FileItemHisInfo.class, null );
			if( fileInfo != null )
				rtFileInfo = fileInfo;
		}
		
		return rtFileInfo;
	}

	public boolean delHis( String strFileUID, String strHisUID )
	{
		boolean rt = false;
		
		FileItemHisInfo his = getHisInfo( strFileUID, strHisUID );
		if( his != null )
		{
		    // The snapshot data is removed and empty parent directories are pruned before the row
		    // is deleted. The result is the row deletion alone.
		    deleteFileData( his.hisFullName );//删除文件数据
		    deleteEmptyDirs( his.hisFullName );
		    String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), his.recId );
			rt = m_dbAccess.delRecord( TABLE_FILE_HIS, strWhere, false );
		}
		
		return rt;
	}
	
	public XArrayList getHisArr( String strFileUID )
	{
		XArrayList rt = new XArrayList();
		
		if( isOpen() && strFileUID.length()>0 )
		{
			String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), strFileUID );
			// Rows are returned in the order given by a fixed order clause; rows that fail to
			// convert are skipped.
			JsonValue r = m_dbAccess.select( TABLE_FILE_HIS, "", strWhere, PubFileAction.ALLATORIxDEMO("") );
			if( r != null )
			{
				JsonArray a = r.getValToArray();
				if( a != null && a.size()>0 )
				{
					for( int i=0; i<a.size(); i++ )
					{
						FileItemHisInfo his = (FileItemHisInfo)a.get( i ).toOBJ( FileItemHisInfo.class, null );
						if( his != null )
							rt.add( his );
					}
				}
			}
		}		
		
		return rt;
	}
	
	public boolean clearHis( String strFileUID )
	{
		boolean rt = false;
		
		if( isOpen() && strFileUID.length()>0 )
		{
	        String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), strFileUID );
	        // Each snapshot's data is removed first, then all matching rows go in a single delete
	        // formatted from the same file ID.
	        XArrayList hisArr = getHisArr( strFileUID );
	        for( int i=0; i<hisArr.size(); i++ )
	        {
	        	FileItemHisInfo his = (FileItemHisInfo)hisArr.get( i );
	    	    if( his != null )
	    	    {
	    		    deleteFileData( his.hisFullName );//删除文件数据
	    		    deleteEmptyDirs( his.hisFullName );
	    	    }
	        }
	        rt = m_dbAccess.delRecord( TABLE_FILE_HIS, strWhere, false );
		}

		return rt;
	}

	public BatchResult restoreRecycle( String strWhere, boolean bExistReplace )
	{
		BatchResult rtResult = new BatchResult();
		
		if( isOpen() )
		{
			// The caller's where clause selects recycle rows directly.
			JsonValue result = m_dbAccess.select( TABLE_FILE_RECYCLE, "", strWhere, "" );
			if( result != null )
			{
				JsonArray a = result.getValToArray();
			    if( a != null && a.size()>0 )
			    {
			        rtResult.iTotal = a.size();
					for( int i=0; i<rtResult.iTotal; i++ )
					{
						FileItemRecycleInfo recycle = (FileItemRecycleInfo)a.get( i ).toOBJ( FileItemRecycleInfo.class, null );
						if( recycle != null )
						{
						    boolean bRestore = true;
						    // The stored full name already includes the start path, so
						    // toRelativePath strips it before delFile converts the path again.
						    if( fileExists( recycle.fileInfo.fullName ) )
							{
						        if( bExistReplace )
									delFile( toRelativePath( recycle.fileInfo.fullName ), false );//删除相关数据
						        else
						            bRestore = false;
						    }
						    if( bRestore && moveFileData( recycle.recycleFullName, recycle.fileInfo.fullName ) )
						    {
					            deleteEmptyDirs( recycle.recycleFullName );
							    JsonValue r = JsonValue.createOBJ( recycle.fileInfo );
							    // The original info row is reinserted with its old record ID, so
							    // the history rows left by recycleFile link up again.
							    m_dbAccess.insert( TABLE_FILE_INFO, r, false );
							    String strWhere2 = String.format( PubFileAction.ALLATORIxDEMO(""), recycle.recId );
							    m_dbAccess.delRecord( TABLE_FILE_RECYCLE, strWhere2, false );//删除回收文件
						        // Rows that fail to convert count toward iTotal but toward neither
						        // iOK nor iError.
						        rtResult.iOK++;
						    }
						    else//未处理
						        rtResult.iError++;
						}
					}
			    }
		    }
		}
		    
		return rtResult;
	}

	public boolean delRecycle( String strWhere )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			JsonValue result = m_dbAccess.select( TABLE_FILE_RECYCLE, "", strWhere, "" );
			if( result != null )
			{
				JsonArray a = result.getValToArray();
			    if( a != null && a.size()>0 )
			    {
					for( int i=0; i<a.size(); i++ )
					{
						FileItemRecycleInfo recycle = (FileItemRecycleInfo)a.get( i ).toOBJ( FileItemRecycleInfo.class, null );
						if( recycle != null )
						{
				            deleteFileData( recycle.recycleFullName );//删除相关数据
				            deleteEmptyDirs( recycle.recycleFullName );
				            // Purging also removes the file's history, which recycling had kept.
				            clearHis( recycle.fileInfo.recId );
						}
					}
			        // One delete with the caller's clause removes every selected recycle row. The
			        // result is false when no rows matched.
			        rt = m_dbAccess.delRecord( TABLE_FILE_RECYCLE, strWhere, false );
			    }
		    }
		}
		    
		return rt;
	}

	protected String toStoragePath( String strFileName )
	{
		String rt = "";
		
	    String strPathFileName = FileUtil.trimPathSeparator( strFileName );
	    String strPath = FileUtil.getFilePath( strPathFileName );
	    // Only the directory part is checked for the dot, so "docs/a.txt" passes while
	    // "v1.0/a.txt" is refused. An input that is only separators trims to empty and is also
	    // refused.
	    if( strPathFileName.length()>0 && strPath.indexOf( TEXT_POINT_CHAR )<0 )//不支持带后缀的路径
	    {
	    	if( m_startPath.length()>0 )
	    		strPathFileName = m_startPath + PubFileAction.ALLATORIxDEMO("") + strPathFileName;
	    	// The root is the segment before the first "/" of the combined string. With no start
	    	// path, "/Docs/a.txt" trims to "Docs/a.txt", its root "Docs" is checked as "docs", and
	    	// if that name is excluded the result is "".
	    	int iSpot = strPathFileName.indexOf( TEXT_PATH_SEPARATOR_CHAR );
	    	String strRootPath;
	    	if( iSpot >= 0 )
	    		strRootPath = StringUtil.substr( strPathFileName, 0, iSpot );
	    	else
	    		strRootPath = strPathFileName;
	        if( !m_excludeNameTable.containsKey( strRootPath.toLowerCase() ) )
	            rt = strPathFileName;
	    }
	    
	    return rt;
	}

	protected String toRelativePath( String strFullFileName )
	{
	    String rt = strFullFileName;
	    // Strips the start path when it is a prefix and then trims separators. With start path
	    // "home", "home/docs/a.txt" becomes "/docs/a.txt" and then "docs/a.txt".
	    if( strFullFileName.startsWith( m_startPath ) )
	        rt = StringUtil.substr( strFullFileName, m_startPath.length() );
	    return FileUtil.trimPathSeparator( rt );
	}
	
	protected boolean addHis( String strFileName )
	{
		boolean rt = false;
		
		// Needs an open store, because isExistFile returns false when closed, and an existing info
		// row.
		if( strFileName.length()>0 && isExistFile( strFileName ) == true )
		{
			FileItemInfo fileInfo = getFileInfo( strFileName );
			if( fileInfo != null )
			{
				FileItemHisInfo his = new FileItemHisInfo();
				his.recId = Util.newGuid16StrID();
				his.name = fileInfo.name;
				his.fileUID = fileInfo.recId;
				his.path = fileInfo.path;
				his.fullName = fileInfo.fullName;
				his.length = fileInfo.length;
				his.creationTime = fileInfo.creationTime;
				his.creationUserUID = fileInfo.creationUserUID;
				his.creationUserName = fileInfo.creationUserName;
				his.lastWriteTime = fileInfo.lastWriteTime;
				his.lastWriteUserUID = fileInfo.lastWriteUserUID;
				his.lastWriteUserName = fileInfo.lastWriteUserName;
				his.hisTime = DateTime.now();
				his.hisUserUID = Domain.getUserID();
				his.hisUserName = Domain.getUserName();
				// The history path is built from the new record ID, so every snapshot gets its own
				// path.
				his.hisFullName = buildHisPath( his.recId );
		        String strStoragePath = toStoragePath( strFileName );
		        // The row is inserted only when the content copy succeeded, so a failed copy
		        // leaves no history row.
		        if( strStoragePath.length()>0 && copyFileContent( strStoragePath, his.hisFullName ) )//存文件副本，并且成功
		        {
		        	JsonValue a = JsonValue.createOBJ( his );
		        	rt = m_dbAccess.insert( TABLE_FILE_HIS, a, false );
		        }
			}
		}
	    
	    return rt;
	}

	// 返回存储路径全称
	private String buildHisPath( String strFileName )
	{
		String rt = "";
		
	    String strFile = FileUtil.trimPathSeparator( strFileName );
	    // An empty name yields an empty path. Otherwise the format gets the year, the month value
	    // plus one, and the name.
	    if( strFile.length()>0 )
	    {
	    	DateTime dtNow = DateTime.now();
		    rt = String.format( PubFileAction.ALLATORIxDEMO(""), Integer.valueOf( dtNow.getYear() ), Integer.valueOf( dtNow.getMonth()+1 ), strFile );
	    }
		
	    return rt;
	}
	
	private String buildRecyclePath( String strFileName )
	{
		String rt = "";
		
	    String strFile = FileUtil.trimPathSeparator( strFileName );
	    // Same shape as the history path but with a different format; the record ID it receives
	    // makes each recycle path distinct.
	    if( strFile.length()>0 )
	    {
	    	DateTime dtNow = DateTime.now();
		    rt = String.format( PubFileAction.ALLATORIxDEMO(""), Integer.valueOf( dtNow.getYear() ), Integer.valueOf( dtNow.getMonth()+1 ), strFile );
	    }
		
	    return rt;
	}

	protected boolean recycleFile( String strFileName )
	{
		boolean rt = false;
		
		if( strFileName.length()>0 )
		{
			FileItemInfo file = getFileInfo( strFileName );
			if( file != null )
			{
				FileItemRecycleInfo recycle = new FileItemRecycleInfo();
				recycle.recId = Util.newGuid16StrID();
				recycle.delTime = DateTime.now();
				recycle.delUserUID = Domain.getUserID();
				recycle.delUserName = Domain.getUserName();
				// The recycle entry embeds the whole info object, which restoreRecycle later
				// reinserts unchanged.
				recycle.recycleFullName = buildRecyclePath( recycle.recId );
				recycle.fileInfo = file;
		        String strStoragePath = toStoragePath( strFileName );
		        if( strStoragePath.length()>0 )
		        {
		            // The steps run in order (move the data, delete the info row, insert the
		            // recycle row), and each runs only if the one before it succeeded.
		            rt = moveFileData( strStoragePath, recycle.recycleFullName );// 移动物理文件
		    	    if( rt == true )//移动成功
		    	    {
					    // 删除文件信息
			        	String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), file.recId );
			            rt = m_dbAccess.delRecord( TABLE_FILE_INFO, strWhere, false );
			            if( rt == true )//删除记录成功
			            {
			    		    // 新增文件回收信息
				        	JsonValue a = JsonValue.createOBJ( recycle );
				        	rt = m_dbAccess.insert( TABLE_FILE_RECYCLE, a, false );
			            }
		    	    }
		        }
			}
		}
	    
	    return rt;
	}

	protected void setLastError( String strLastError )
	{
		m_lastError = strLastError;
	}
	
	public String getLastError()
	{
		return m_lastError;
	}

	private boolean saveFileInfo( String strFullFileName, JsonObject attrHas )
	{
		boolean rt = false;
		
		FileItemInfo file = null;
		boolean bNew = false;
		
		// The row is looked up by the full storage path.
		String strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), strFullFileName );
		JsonValue r = m_dbAccess.selectTop( TABLE_FILE_INFO, "", strWhere, "" );
		if( r != null )
			file = (FileItemInfo)r.toOBJ( FileItemInfo.class, null );
	    // A new row is created only when no row exists and the physical file does; otherwise the
	    // method returns false.
	    if( file == null && fileExists( strFullFileName ) == true )
	    {
	    	file = new FileItemInfo();
	    	bNew = true;
	    	file.recId = Util.newGuid16StrID();
	    }
	    
	    if( file != null )
	    {
	        SysFileInfo fileInfo = getSysFileInfo( strFullFileName );
	        // Name, path, type, size and write time come from the subclass's view of the file.
	        // Creation fields are set only for a new row.
	        if( fileInfo != null )
	        {
		    	file.name = fileInfo.name;
		    	file.fullName = fileInfo.fullName;
		    	file.path = fileInfo.path;
		    	file.type = fileInfo.type;
		    	file.length = fileInfo.length;
		    	file.lastWriteTime = fileInfo.lastWriteTime;
		        file.lastWriteUserUID = Domain.getUserID();
		        file.lastWriteUserName = Domain.getUserName();
		        if( bNew )
		        {
		        	file.creationTime = fileInfo.creationTime;
			        file.creationUserUID = Domain.getUserID();
			        file.creationUserName = Domain.getUserName();
		        }
	        }
	        // A null attribute object keeps the existing attributes, so a plain write never clears
	        // them.
	        if( attrHas != null )
	        	file.attrs = attrHas;
		    r = JsonValue.createOBJ( file );
		    // A new row is inserted; an existing one is updated by its record ID.
		    if( bNew )
		    	rt = m_dbAccess.insert( TABLE_FILE_INFO, r, false );
		    else
		    {
			    strWhere = String.format( PubFileAction.ALLATORIxDEMO(""), file.recId );
			    rt = m_dbAccess.updateSet( TABLE_FILE_INFO, r, strWhere, false );
		    }
	    }
	    
	    return rt;
	}
	
	protected boolean updateHisName( String strFileUID, String strFullName )
	{
		boolean rt = false;
		
		if( isOpen() )
		{
			String strStoragePath = toStoragePath( strFullName );
			if( strStoragePath.length()>0 && strFileUID.length()>0 )
			{
				String strFile = FileUtil.getFileName( strStoragePath );
				String strPath = FileUtil.trimPathSeparator( FileUtil.getFilePath( strStoragePath ) );
				// The set expression is formatted from the storage path, the file name and the
				// trimmed directory, and applies to every history row selected by the file ID.
				String setExpr = String.format( PubFileAction.ALLATORIxDEMO(""), strStoragePath, strFile, strPath );
				String strWhere = PubFileAction.ALLATORIxDEMO("") + strFileUID + PubFileAction.ALLATORIxDEMO("");
				rt = m_dbAccess.updateAttr( TABLE_FILE_HIS, setExpr, strWhere, false, false );
			}
		}
		
		return rt;
	}
	
	/**
	 * The enumerator receives a storage path. The other hooks receive storage paths or history and
	 * recycle paths, and return false or null on failure.
	 */
	public abstract XArrayList I_EnumFolder( String strRelativePath, boolean bIncludeFiles, boolean bRecursive );
	protected abstract boolean deleteEmptyDirs( String strFullFileName );
	protected abstract boolean copyFileContent( String strFileName, String strNewFileName );
	protected abstract boolean moveFileData( String strFileName, String strNewFileName );
	protected abstract boolean createFileSized( String strFileName, long lFileSize );
	protected abstract boolean deleteFileData( String strFullFileName );//删除文件数据
	protected abstract boolean fileExists( String strFullFileName );
	protected abstract boolean createFolderDir( String strPath );
	protected abstract boolean removeFolderDir( String strPath );
	protected abstract boolean writeFileBytesAt( String strFileName, long lStartPos, byte[] binBuffer );
	protected abstract boolean appendFileBytes( String strFileName, byte[] binBuffer );
	protected abstract boolean folderExists( String strPath );
	protected abstract byte[] readFileBytes( String strFileName );
	protected abstract byte[] readFileBytesRange( String strFileName, long lStartPos, long lLen );
	protected abstract boolean replaceFileBytes( String strFileName, byte[] binBuffer );//写出文件数据
	protected abstract SysFileInfo getSysFileInfo( String strFullFileName );//获取文件信息

	/**
	 * Counts a batch: iTotal is the number of rows selected, and iOK and iError count the
	 * outcomes. As an inner class, each instance belongs to a FileStorage instance.
	 */
	public class BatchResult
	{
		public BatchResult()
		{
			iTotal = 0;
			iOK = 0;
			iError = 0;
		}
		public int iTotal;
		public int iOK;
		public int iError;
	}
	
	/**
	 * Set by open and cleared by close.
	 */
	private String m_userUID;
	private String m_storageDBName;
    /**
     * Trimmed of separators and prefixed to every caller path by toStoragePath.
     */
    private String m_startPath;
	/**
	 * Keys and values are the same lowercased root names that toStoragePath refuses.
	 */
	private XHashtable m_excludeNameTable;
	/**
	 * A non-null value is what makes isOpen true, and every database call goes through it.
	 */
	private DBAccess m_dbAccess;
	/**
	 * Only setLastError writes this, so it can still hold a message from an earlier call.
	 */
	private String m_lastError;

	/**
	 * Table names for current file rows, history snapshots and recycled entries.
	 */
	private final String TABLE_FILE_INFO = "FileInfo";
	private final String TABLE_FILE_HIS = "FileHis";
	private final String TABLE_FILE_RECYCLE = "FileRecycle";

	/**
	 * The dot marks a directory part that toStoragePath refuses; the slash is used to find the
	 * root segment.
	 */
	private final String TEXT_POINT_CHAR = ".";
	private final String TEXT_PATH_SEPARATOR_CHAR = "/";
}
