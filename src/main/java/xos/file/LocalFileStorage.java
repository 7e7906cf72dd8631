/*
 * Implements the abstract FileStorage operations on the local file system. Each storage path maps
 * under one root folder, and results come back as SysFileInfo records or boolean flags. A failed
 * I/O call records the exception message through setLastError and returns false or null instead of
 * throwing. Parent folders are created before every write, copy or move, and deleteEmptyDirs
 * prunes emptied folders upward.
 */
package xos.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import xos.lang.DateTime;
import xos.lang.XArrayList;

/**
 * 文件存储:文件信息、历史与回收记录存于 DBAccess(FileStorage),文件数据存于资料目录下的一个根文件夹。
 * 存储路径以"/"分隔,相对于该根文件夹。
 */
public class LocalFileStorage extends FileStorage
{
	private static final String TYPE_FOLDER = "folder";

	public LocalFileStorage( String strRootPath )
	{
		super();
		// Set once here; every storage path resolves against this root.
		m_rootFolder = new File( strRootPath );
	}

	/**
	 * Turns backslashes into slashes and strips leading slashes so the path is always relative:
	 * "/a\b.txt" maps to root/a/b.txt.
	 */
	private File toFile( String strStoragePath )
	{
		String s = strStoragePath.replace( '\\', '/' );
		while( s.startsWith( "/" ) )
			s = s.substring( 1 );
		return new File( m_rootFolder, s );
	}

	private String toStorageName( File file )
	{
		// Both sides are normalised absolute paths, so the prefix test compares like with like. A
		// root of /data/FS and a file /data/FS/a/b.txt give "a/b.txt"; a file outside the root
		// keeps its absolute path.
		String strRoot = m_rootFolder.getAbsoluteFile().toPath().normalize().toString();
		String strFile = file.getAbsoluteFile().toPath().normalize().toString();
		String rt = strFile.startsWith( strRoot ) ? strFile.substring( strRoot.length() ) : strFile;
		rt = rt.replace( File.separatorChar, '/' );
		while( rt.startsWith( "/" ) )
			rt = rt.substring( 1 );
		return rt;
	}

	private static boolean createParent( File file )
	{
		File parent = file.getParentFile();
		// True when there is no parent or it already exists. A mkdirs failure returns false, which
		// callers ignore, leaving the following I/O call to report the error.
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}

	private SysFileInfo toSysFileInfo( File file )
	{
		SysFileInfo info = new SysFileInfo();
		info.fullName = toStorageName( file );
		// Splits "a/b/c.TXT" into name "c.TXT", path "a/b" and type "txt"; a top-level item gets
		// an empty path. Folders get type "folder" and keep length 0.
		int iSpot = info.fullName.lastIndexOf( '/' );
		info.name = iSpot >= 0 ? info.fullName.substring( iSpot + 1 ) : info.fullName;
		info.path = iSpot >= 0 ? info.fullName.substring( 0, iSpot ) : "";
		if( file.isDirectory() )
			info.type = TYPE_FOLDER;
		else
		{
			int iPoint = info.name.lastIndexOf( '.' );
			info.type = iPoint >= 0 ? info.name.substring( iPoint + 1 ).toLowerCase() : "";
			info.length = file.length();
		}
		// The creation time falls back to the last-write time when the attributes can't be read.
		info.lastWriteTime = new DateTime( file.lastModified() );
		try
		{
			BasicFileAttributes attrs = Files.readAttributes( file.toPath(), BasicFileAttributes.class );
			info.creationTime = new DateTime( attrs.creationTime().toMillis() );
		}
		catch( IOException e )
		{
			info.creationTime = info.lastWriteTime;
		}
		return info;
	}

	private void enumFolder( File folder, boolean bIncludeFiles, boolean bRecursive, XArrayList items )
	{
		// listFiles returns null for an unreadable path or a path that is not a folder; that case
		// is treated as empty.
		File[] arr = folder.listFiles();
		if( arr == null )
			return;
		for( File f : arr )
		{
			// Folders are always listed, each before its contents, so recursive output is
			// depth-first; files are listed only when bIncludeFiles is set.
			if( f.isDirectory() )
			{
				items.add( toSysFileInfo( f ) );
				if( bRecursive )
					enumFolder( f, bIncludeFiles, bRecursive, items );
			}
			else if( bIncludeFiles )
				items.add( toSysFileInfo( f ) );
		}
	}

	@Override
	public XArrayList I_EnumFolder( String strRelativePath, boolean bIncludeFiles, boolean bRecursive )
	{
		XArrayList rt = new XArrayList();
		File folder = toFile( strRelativePath );
		// A missing path, or a path to a file, gives an empty list instead of null.
		if( folder.isDirectory() )
			enumFolder( folder, bIncludeFiles, bRecursive, rt );
		return rt;
	}

	@Override
	protected boolean deleteEmptyDirs( String strFullFileName )
	{
		boolean rt = false;
		File root = m_rootFolder.getAbsoluteFile();
		// Starts at the parent of the deleted file and climbs. It stops at the root, outside the
		// root, at the first non-empty folder or at a failed delete. Example: after a/b/c.txt is
		// deleted, b is removed and then a, as long as each is empty.
		File folder = toFile( strFullFileName ).getAbsoluteFile().getParentFile();
		while( folder != null && !folder.equals( root ) && folder.toPath().startsWith( root.toPath() ) )
		{
			String[] arr = folder.list();
			if( arr == null || arr.length > 0 || !folder.delete() )
				break;
			rt = true;
			folder = folder.getParentFile();
		}
		return rt;
	}

	@Override
	protected boolean copyFileContent( String strFileName, String strNewFileName )
	{
		try
		{
			File dest = toFile( strNewFileName );
			// Parent folders are created so that copying into a new folder works; an existing
			// target is overwritten.
			createParent( dest );
			Files.copy( toFile( strFileName ).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING );
			return true;
		}
		catch( IOException e )
		{
			setLastError( e.getMessage() );
			return false;
		}
	}

	@Override
	protected boolean moveFileData( String strFileName, String strNewFileName )
	{
		try
		{
			File dest = toFile( strNewFileName );
			// Parent folders are created first, and an existing target file is replaced.
			createParent( dest );
			Files.move( toFile( strFileName ).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING );
			return true;
		}
		catch( IOException e )
		{
			setLastError( e.getMessage() );
			return false;
		}
	}

	@Override
	protected boolean createFileSized( String strFileName, long lFileSize )
	{
		File file = toFile( strFileName );
		createParent( file );
		try( RandomAccessFile raf = new RandomAccessFile( file, "rw" ) )
		{
			// setLength truncates or extends the file to exactly lFileSize; the content of an
			// extended part is not defined.
			raf.setLength( lFileSize );
			return true;
		}
		catch( IOException e )
		{
			setLastError( e.getMessage() );
			return false;
		}
	}

	@Override
	protected boolean deleteFileData( String strFullFileName )
	{
		File file = toFile( strFullFileName );
		// Only regular files are deleted; a folder path returns false.
		return file.isFile() && file.delete();
	}

	@Override
	protected boolean fileExists( String strFullFileName )
	{
		return toFile( strFullFileName ).isFile();
	}

	@Override
	protected boolean createFolderDir( String strPath )
	{
		File folder = toFile( strPath );
		// True if the folder already exists, so repeated calls succeed.
		return folder.isDirectory() || folder.mkdirs();
	}

	/** Removes the empty folders of the tree bottom-up; a folder that still holds a file stays. */
	private static boolean deleteEmptyTree( File folder )
	{
		File[] arr = folder.listFiles();
		if( arr != null )
		{
			for( File f : arr )
			{
				if( f.isDirectory() )
					deleteEmptyTree( f );
			}
		}
		// Returns whether this folder itself was deleted. A child that stays makes this delete
		// fail in turn, so folders holding files survive.
		return folder.delete();
	}

	@Override
	protected boolean removeFolderDir( String strPath )
	{
		File folder = toFile( strPath );
		// Refuses to remove the storage root, even when it is empty.
		return folder.isDirectory() && !folder.getAbsoluteFile().equals( m_rootFolder.getAbsoluteFile() ) && deleteEmptyTree( folder );
	}

	@Override
	protected boolean writeFileBytesAt( String strFileName, long lStartPos, byte[] binBuffer )
	{
		File file = toFile( strFileName );
		createParent( file );
		try( RandomAccessFile raf = new RandomAccessFile( file, "rw" ) )
		{
			// Seeking past the end and then writing extends the file; the bytes in the gap are not
			// defined.
			raf.seek( lStartPos );
			raf.write( binBuffer );
			return true;
		}
		catch( IOException e )
		{
			setLastError( e.getMessage() );
			return false;
		}
	}

	@Override
	protected boolean appendFileBytes( String strFileName, byte[] binBuffer )
	{
		// Opens the stream in append mode; a missing file is created.
		return writeFileBytes( strFileName, binBuffer, true );
	}

	@Override
	protected boolean folderExists( String strPath )
	{
		return toFile( strPath ).isDirectory();
	}

	@Override
	protected byte[] readFileBytes( String strFileName )
	{
		File file = toFile( strFileName );
		if( !file.isFile() )
			return null;
		try
		{
			return Files.readAllBytes( file.toPath() );
		}
		catch( IOException e )
		{
			setLastError( e.getMessage() );
			return null;
		}
	}

	@Override
	protected byte[] readFileBytesRange( String strFileName, long lStartPos, long lLen )
	{
		File file = toFile( strFileName );
		if( !file.isFile() )
			return null;
		try( RandomAccessFile raf = new RandomAccessFile( file, "r" ) )
		{
			// Clamps the length to what remains. A 100-byte file read from 90 with length 50
			// yields 10 bytes, and a start past the end gives max(0, negative) = 0, an empty
			// array.
			long lSize = Math.max( 0, Math.min( lLen, raf.length() - lStartPos ) );
			byte[] rt = new byte[(int)lSize];
			raf.seek( lStartPos );
			raf.readFully( rt );
			return rt;
		}
		catch( IOException e )
		{
			setLastError( e.getMessage() );
			return null;
		}
	}

	@Override
	protected boolean replaceFileBytes( String strFileName, byte[] binBuffer )
	{
		// Overwrites the whole file with the buffer, truncating any longer old content.
		return writeFileBytes( strFileName, binBuffer, false );
	}

	private boolean writeFileBytes( String strFileName, byte[] binBuffer, boolean bAppend )
	{
		File file = toFile( strFileName );
		createParent( file );
		try( FileOutputStream out = new FileOutputStream( file, bAppend ) )
		{
			out.write( binBuffer );
			return true;
		}
		catch( IOException e )
		{
			setLastError( e.getMessage() );
			return false;
		}
	}

	@Override
	protected SysFileInfo getSysFileInfo( String strFullFileName )
	{
		File file = toFile( strFullFileName );
		// Null when neither a file nor a folder exists at the path.
		if( !file.exists() )
			return null;
		return toSysFileInfo( file );
	}

	/**
	 * Root folder of this storage; all storage paths are relative to it.
	 */
	private File m_rootFolder;
}
