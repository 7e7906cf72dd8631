/*
 * Provides static file helpers driven by path strings: splitting a path into drive, folder, title
 * and extension; testing, creating, renaming and deleting files and folders; wildcard search; and
 * reading and writing text and bytes. Path queries go through splitPath, which fills a PathParts,
 * and getFilePath in turn feeds createParentFolder and the upward cleanup loops in deleteFolder
 * and deleteFile. Text writers put a byte-order mark through setStreamEncoding before the encoded
 * bytes, and text readers look for one with getStreamEncoding, which needs a stream that can be
 * rewound. Methods that take streams leave closing to their callers, and many methods catch every
 * exception and report failure as false, null or -1 instead of throwing.
 */
package xos;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import xos.lang.StringCollection;
import xos.lang.XOSException;
import xos.sql.db.SqlDBSchema;

/**
 * <p>
 * 标题: 文件工具集
 * </p>
 * <p>
 * 说明: 文件操作函数集合
 * </p>
 * <p>
 * bFindChilds 参数表示查询时是否包含子目录。
 * 
 * 通配符格式： * 代表0到多个字符， ? 代表一个字符
 * </p>
 */
final public class FileUtil {
    /**
     * Chunk size for the copy and read loops: 10240 bytes in streamCopy and 10240 chars in the
     * reader-based streamToString.
     */
    private static final Integer BUFFER_SIZE = 10240;
    /**
     * Initial capacity of the in-memory builders used to read a whole stream: 10240*100 =
     * 1,024,000 units, reserved up front even for small inputs.
     */
    private static final Integer INITIAL_CAPACITY = BUFFER_SIZE*100;

    /**
     * 删除目录
     * 
     * @param strPath 路径
     * @param bChildAll 是否递归删除子项所有文件与文件夹
     * @param bRemoveParentNullDir 当上层目录为空时是否删除。
     * @return
     */
    public static boolean deleteFolder(String strPath,boolean bChildAll,boolean bRemoveParentNullDir){
        // Returns true only when strPath itself was removed; the results of deleting children and
        // parents do not affect it.
        boolean bReturn=false;
        try{
            File file=new File(strPath);
            if(file.isDirectory()){
                if (bChildAll) {
                    // Children must go first because File.delete fails on a folder that still has
                    // entries; without bChildAll a non-empty folder stays in place and false is
                    // returned.
                    deleteChildren(strPath);
                }
                // The assignment both sets the result and gates the parent walk, so parents are
                // pruned only after this folder is actually gone.
                if(bReturn=file.delete()){ //删除目录
                    if(bRemoveParentNullDir){ //当父目录为空时把父目录删除
                        String strFolder=strPath;
                        // Walks upward one level per round and deletes each parent while it is
                        // empty, stopping at the first parent that has entries or cannot be
                        // deleted; for example, after removing a/b/c, a/b is removed if now empty,
                        // then a.
                        for (;;) {
                            String strParentFolder=FileUtil.getFilePath(strFolder);
                            if(FileUtil.isFolderEmpty(strParentFolder)){
                                // Passes both flags as false so the inner call neither touches
                                // children nor starts a nested upward walk.
                                if(FileUtil.deleteFolder(strParentFolder,false,false)){
                                    strFolder=strParentFolder;
                                }else{
                                    break;
                                }
                            }else{
                                break;
                            }
                        }  
                    }
                }  
            }
        }catch(Exception e){}
        return bReturn;
    }

    /**
     * 设置文件流的编码（按编码写入对应的字节序标记）。
     * 
     * @param strEncoding
     * @param stream
     * @return
     */
    public static boolean setStreamEncoding(String strEncoding,OutputStream stream){
        // Writes at most a two-byte mark, chosen by comparing the upper-cased encoding name with
        // strings returned by the ALLATORIxDEMO helpers; an unmatched name writes nothing but
        // still flushes and returns true.
        boolean b=false;
        // A null or empty name falls back to StringUtil.getCurEncoding(), so the program default
        // decides which mark is written.
        if(strEncoding==null){
            strEncoding=StringUtil.getCurEncoding();
        }else if(strEncoding.length()<=0){
            strEncoding=StringUtil.getCurEncoding();
        }
        try {
            if(strEncoding!=null){
                if(stream!=null){
                    String strNewEncoding;
                    // Only the input name is upper-cased, so whether it matches depends on the
                    // case of the compared strings as returned.
                    strNewEncoding=strEncoding.toUpperCase();
                    if(strNewEncoding.equals("")){
                        byte bytes[]={};
                        stream.write(bytes);
                    }else if(strNewEncoding.equals(SqlDBSchema.ALLATORIxDEMO(""))){
                        // 0xFE 0xFF is the big-endian UTF-16 byte-order mark; the other branches
                        // write 0xFF 0xFE, the little-endian one.
                        byte bytes[]={(byte)0xFE,(byte)0xFF};
                        stream.write(bytes);
                    }else if(strNewEncoding.equals(XOSException.ALLATORIxDEMO(""))){
                        byte bytes[]={(byte)0xFF,(byte)0xFE};
                        stream.write(bytes);
                    }else if(strNewEncoding.equals(SqlDBSchema.ALLATORIxDEMO(""))){
                        byte bytes[]={(byte)0xFF,(byte)0xFE};
                        stream.write(bytes);
                    }else if(strNewEncoding.equals(XOSException.ALLATORIxDEMO(""))){
                        byte bytes[]={(byte)0xFF,(byte)0xFE};
                        stream.write(bytes);
                    }
                    // Flushed so the mark reaches the underlying stream before callers wrap it in
                    // a BufferedOutputStream for the text.
                    stream.flush();
                    // True whenever the stream was non-null and no write threw, including when no
                    // mark was written.
                    b=true;
                }
            }
        } catch (Exception e) {
            
        }
        return b;
    }
    /**
     * 删除文件夹下所有的文件与子文件夹
     * @return 是否删除过子文件夹
     */
    private static boolean deleteChildren(String strPath){
        // Deletes plain files directly and hands each subfolder to deleteFolder with bChildAll
        // true, which calls back here, so the whole tree is removed depth-first.
        boolean bReturn=false;
        String strNewPath=trimEndPathSeparator(strPath);
        File file=new File(strNewPath);
        if(file.isDirectory()){
            String[] names=file.list();
            for(int i=0;i<names.length;i++){
                // Child paths are built from the trimmed path, the XOSException.ALLATORIxDEMO
                // string and the entry name; trimming first keeps the joined string from doubling
                // a trailing one.
                File fileChild=new File(strNewPath+XOSException.ALLATORIxDEMO("")+names[i]);
                if(fileChild.isFile()){
                    // The delete result is ignored; a file that cannot be removed stays, and the
                    // later delete of this folder then fails.
                    fileChild.delete();
                }
                if(fileChild.isDirectory()){
                    deleteFolder(strNewPath+SqlDBSchema.ALLATORIxDEMO("")+names[i],true,false);
                    // Becomes true once any subfolder is visited, whether or not its deletion
                    // succeeded.
                    bReturn=true;
                }
            }
        }
        return bReturn;
    }
    /**
     * 创建目录
     * 
     * @param strPath
     * @return
     */
    public static boolean createFolder(String strPath){
        // Any existing path counts as success, even a plain file of that name; otherwise mkdirs
        // creates every missing level and reports whether it succeeded.
        boolean bReturn=false;
        try{
            String strNewPath=strPath;
            File file=new File(strNewPath);
            if(file.exists()){
                bReturn=true;
            }else{
                bReturn=file.mkdirs();
            }
        }catch(Exception e){}
        return bReturn;
    }
    /**
     * 得到文件的路径
     * @param strFullFile
     * @return String
     */
    public static String getFilePath(String strFullFile){
        // Concatenates drive and folder from splitPath; the folder part keeps the character it was
        // split at, and title and extension are dropped.
        PathParts parts=FileUtil.splitPath(strFullFile);
        return parts.drive+parts.folder;
    }
    /**
     * 删除首部斜杆
     * @param str
     * @return String
     */
    public static String trimStartPathSeparator(String str){
        // Trims whitespace, then strips leading XOSException.ALLATORIxDEMO and
        // SqlDBSchema.ALLATORIxDEMO strings through StringUtil.trimStart, in that order.
        String strReturn=str.trim();
        strReturn=StringUtil.trimStart(strReturn,XOSException.ALLATORIxDEMO(""));
        strReturn=StringUtil.trimStart(strReturn,SqlDBSchema.ALLATORIxDEMO(""));
        return strReturn;
    }
    /**
     * 得到文件的拓展名
     * @param strFullFile
     * @return String
     */
    public static String getFileExt(String strFullFile){
        // The extension begins at the last SqlDBSchema.ALLATORIxDEMO string in the name part, so
        // it includes that string; it is empty when the name has none.
        PathParts parts=FileUtil.splitPath(strFullFile);
        return parts.extension;
    }
    /**
     * 与通配符匹配抽象成单独的函数
     * @param patternColl
     * @param str
     * @return
     */
    static boolean isMatchFilter(StringCollection patternColl,String str){
        // A null or empty pattern collection accepts everything, and so does a str for which
        // StringUtil.isNotEmpty is false; otherwise the result is true as soon as one pattern
        // matches, e.g. patterns {*.txt, *.log} accept a.log on the second.
        boolean b=true;
        if(patternColl!=null){
            if(patternColl.size()>0){
                if(StringUtil.isNotEmpty(str)){
                    b=false;
                    Integer c=patternColl.size();
                    for(Integer i=0;i<c;i++){
                        String strPattern=patternColl.get(i);
                        if(FileUtil.matchesWildcard(strPattern,str)==true){
                            b=true;
                            break;
                        }
                    }
                }
            }
        }
        return b;
    }
    /**
     * 测试路径的文件名部分是否为特定名称
     * 
     * @param strPath
     * @return
     */
    public static boolean isDot(String strPath){
        // True when the name part from getFileName equals either of the two helper strings.
        String strFileName=getFileName(strPath);
        return (strFileName.equals(XOSException.ALLATORIxDEMO(""))||strFileName.equals(SqlDBSchema.ALLATORIxDEMO("")));
    }
    /**
     * 得到文件名
     * @param strFullFile
     * @return String
     */
    public static String getFileName(String strFullFile){
        // Because splitPath first trims trailing helper strings, a path ending in one still yields
        // the preceding segment as its name.
        PathParts parts=FileUtil.splitPath(strFullFile);
        return parts.title+parts.extension;
    }
    /**
     * 修改目录名
     * 
     * @param strFullPath 文件名称带目录名称
     * @param strNewName 新文件名称
     * @return
     */
    public static boolean renameFolder(String strFullPath,String strNewName){
        // Only the name changes: the new File is built in the old path's parent folder, so
        // strNewName is resolved relative to that parent; false when the source is not a directory
        // or renameTo fails.
        boolean b=false;
        try{
            String strOldPath=strFullPath;
            String strNewPath=strNewName;
            File oldFile=new File(strOldPath);
            if(oldFile.isDirectory()){
                File newFile=new File(getFilePath(strOldPath),strNewPath);
                b=oldFile.renameTo(newFile);
            }
        }catch(Exception e){}
        return b;
    }
    /**
     * 获取文件的大小
     * @param strPath 路径
     * @return 文件大小
     */
    public static long getFileSize(String strPath){
        // -1 stands for a missing path, a directory or any exception; otherwise the length in
        // bytes.
        long lReturn=-1;
        try{
            File file=new File(strPath);
            if(file.isFile()){
                lReturn=file.length();
            }
        }catch(Exception e){}
        return lReturn;
    }
    /**
     * 设置文件是否只读
     * @param strFileName
     * @param bReadOnly
     * @return
     */
    public static boolean setFileReadOnly(String strFileName,boolean bReadOnly){
        // Read-only is applied by clearing write permission, so passing false makes the file
        // writable again; the result is the setWritable outcome, and false for anything but a
        // regular file.
        boolean bReturn=false;
        try{
            File file=new File(strFileName);
            if(file.isFile()){
                //set the file to be read-only
                bReturn=file.setWritable(!bReadOnly);
            }
        }catch(Exception e){}
        return bReturn;
    }
    /**
     * 验证文件名是否与通配符匹配
     * 
     * @param pattern 通配符： * 号代表0到多个字符 ? 号代表一个字符
     * @param input 需要验证的文件名称
     */
    static boolean matchesWildcard(String pattern,String input){
        // Walks the pattern with i and the input with j: a literal must equal the input character
        // at j, '?' takes any one character, and '*' recurses with the rest of the pattern against
        // each suffix from j on; the whole input must be consumed. E.g. a*c against abc: 'a' moves
        // j to 1, then '*' tries c against bc (fails) and c against c (succeeds).
        int patternLen=pattern.length();
        int inputLen=input.length();
        int j=0;
        for(int i=0;i<patternLen;i++){
            char c=pattern.charAt(i);
            switch(c){
                case '*':
                    int k=j;
                    // Tries suffixes input.substring(k) for k from j up to inputLen-1; the empty
                    // suffix is reached only after the loop, through j=k below.
                    for(;k<inputLen;k++){
                        String newPattern=pattern.substring(i+1);
                        String newInput=input.substring(k);
                        if(matchesWildcard(newPattern,newInput)){
                            return true;
                        }
                    }
                    // * 吞掉剩余的全部字符
                    j=k;
                    break;
                case '?':
                    // j is advanced first, so j>inputLen means the '?' had no character to take;
                    // e.g. ?? against a fails at the second '?'.
                    j++;
                    if(j>inputLen){
                        return false;
                    }
                    break;
                default:
                    // The bounds check comes before charAt, so a pattern longer than the input
                    // returns false instead of throwing; the comparison is case-sensitive.
                    if(j>=inputLen||c!=input.charAt(j)){
                        return false;
                    }
                    j++;
            }
        }
        // When the pattern is used up, leftover input means no match; e.g. ab against abc ends
        // with j=2 against a length of 3.
        return j==inputLen;
    }
    /**
     * 根据文件全路径字符串创建其父目录
     * 
     * @param strFileName
     * @return
     */
    public static boolean createParentFolder(String strFileName){
        boolean bReturn=false;
        // getFilePath strips the name part before createFolder runs, and an existing parent counts
        // as success.
        bReturn=FileUtil.createFolder(FileUtil.getFilePath(strFileName));
        return bReturn;
    }
    /**
     * 根据条件查找文件
     * 
     * @param strFullFileName 绝对路径文件名称
     * @param bFindChilds 是否查询子类目录
     * @param iFindCount 返回文件个数
     * @param strColl 返回来的列表
     */
    private static void findFilesInFolder(String strFullFileName,boolean bFindChilds,int iFindCount,StringCollection strColl){
        // The input is split into a folder to scan and a name part that serves as the wildcard
        // pattern, such as *.txt, matched against each file name there.
        String strPath=getFilePath(strFullFileName);
        String strFileName=getFileName(strFullFileName);
        if(isExistFolder(strPath)){
            File dir=new File(strPath);
            // Entries are visited in listFiles order, which File does not define, so with a limit
            // the files that are kept depend on that order.
            File[] fileAry=dir.listFiles();
            for(Integer i=0;i<fileAry.length;i++){
                if(fileAry[i].isDirectory()){
                    if(bFindChilds){
                        String strChildPath=fileAry[i].getAbsolutePath();
                        strChildPath=trimEndPathSeparator(strChildPath);
                        // For recursion the same name pattern is appended to the child folder's
                        // path, so each level splits it back into folder and pattern.
                        strChildPath+=XOSException.ALLATORIxDEMO("")+strFileName;
                        findFilesInFolder(strChildPath,bFindChilds,iFindCount,strColl);
                        // A positive iFindCount caps the shared collection, and this check after
                        // each recursive call stops scanning siblings once the cap is reached;
                        // zero or negative means no cap.
                        if(iFindCount>0){ //指定文件个数
                            if(strColl.size()>=iFindCount){
                                break;
                            }
                        }
                    }
                }else{
                    String strCurrFileName=fileAry[i].getName();
                    if(FileUtil.matchesWildcard(strFileName,strCurrFileName)==true){
                        // Absolute paths are stored, so results do not depend on how the start
                        // path was written.
                        strColl.add(fileAry[i].getAbsolutePath());
                        if(iFindCount>0){ //指定文件个数
                            if(strColl.size()>=iFindCount){
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * 测试文件夹是否为空
     * 
     * @param strPath 文件夹
     * @return
     */
    public static boolean isFolderEmpty(String strPath){
        // False for any path that is not a directory, so the cleanup loops stop when they reach a
        // missing folder or a file.
        boolean bReturn=false;
        try{
            File file=new File(strPath);
            if(file.isDirectory()){
                String[] names=file.list();
                if(names.length<=0){
                    bReturn=true;
                }
            }
        }catch(Exception e){}
        return bReturn;
    }
    /**
     * 修改文件或重命名
     * 
     * @param strFullPath 文件名称带目录名称
     * @param strNewName 新文件名称
     * @return
     */
    public static boolean renameFile(String strFullPath,String strNewName){
        // Same scheme as renameFolder but for regular files only: the new name is placed in the
        // old file's folder.
        boolean b=false;
        try{
            String strOldPath=strFullPath;
            String strNewPath=strNewName;
            File oldFile=new File(strOldPath);
            if(oldFile.isFile()){
                File newFile=new File(getFilePath(strOldPath),strNewPath);
                b=oldFile.renameTo(newFile);
            }
        }catch(Exception e){}
        return b;
    }
    /**
     * 测试目录是否存在
     * 
     * @param strPath
     * @return
     */
    public static boolean isExistFolder(String strPath){
        // True only for an existing directory; a regular file at the path gives false.
        boolean bReturn=false;
        try{
            File file=new File(strPath);
            if(file.isDirectory()){
                if(file.exists()){
                    bReturn=true;
                }
            }
        }catch(Exception e){}
        return bReturn;
    }
    /**
     * 删除首尾斜杆
     * @param str
     * @return String
     */
    public static String trimPathSeparator(String str){
        // Combines trimStartPathSeparator and trimEndPathSeparator: trims whitespace and strips
        // both helper strings from each end.
        String strReturn=str.trim();
        strReturn=StringUtil.trimStart(strReturn,XOSException.ALLATORIxDEMO(""));
        strReturn=StringUtil.trimStart(strReturn,SqlDBSchema.ALLATORIxDEMO(""));
        strReturn=StringUtil.trimEnd(strReturn,XOSException.ALLATORIxDEMO(""));
        strReturn=StringUtil.trimEnd(strReturn,SqlDBSchema.ALLATORIxDEMO(""));
        return strReturn;
    }
    /**
     * 分割按文件路径分割
     * 
     * @param strFullFile
     * @return PathParts
     */
    private static PathParts splitPath(String strFullFile){
        // Works in three passes: drive runs through the first XOSException.ALLATORIxDEMO string,
        // folder through the last occurrence of either helper string in the rest, and what remains
        // is divided into title and extension at the last SqlDBSchema.ALLATORIxDEMO string; parts
        // not found stay empty.
        String strValue=strFullFile;
        // Trailing helper strings are removed first, so a path ending in one still yields a
        // non-empty title instead of an empty name.
        strValue=StringUtil.trimEnd(strValue,XOSException.ALLATORIxDEMO(""));
        strValue=StringUtil.trimEnd(strValue,SqlDBSchema.ALLATORIxDEMO(""));
        PathParts pathSplitInfo=new PathParts();
        Integer i=strValue.indexOf(XOSException.ALLATORIxDEMO(""));
        if(i>=0){
            // i+1 keeps the character at i inside drive, and the folder search then runs only on
            // the remainder.
            pathSplitInfo.drive=StringUtil.substr(strValue,0,i+1);
            strValue=StringUtil.substr(strValue,i+1);
        }
        i=strValue.lastIndexOf(SqlDBSchema.ALLATORIxDEMO(""));
        Integer i2=strValue.lastIndexOf(XOSException.ALLATORIxDEMO(""));
        // Math.max takes whichever helper string occurs last, so a path using both is split at the
        // final one.
        i=Math.max(i,i2);
        if(i>=0){
            pathSplitInfo.folder=StringUtil.substr(strValue,0,i+1);
            strValue=StringUtil.substr(strValue,i+1);
        }
        i=strValue.lastIndexOf(SqlDBSchema.ALLATORIxDEMO(""));
        // Without a match the whole remainder is the title and the extension stays empty;
        // otherwise the extension starts at the match and includes it.
        if(i<0){
            pathSplitInfo.title=strValue;
        }else{
            pathSplitInfo.title=StringUtil.substr(strValue,0,i);
            pathSplitInfo.extension=StringUtil.substr(strValue,i);
        }
        return pathSplitInfo;
    }
    /**
     * 根据文件开头的BOM得到文件的编码，没有BOM时返回null
     * 
     * @param strFileName
     * @return
     */
    public static String getStreamEncoding(String strFileName){
        // Opens the file and delegates to the stream overload; null covers a null name, a missing
        // file or any read error.
        String strReturn=null;
        if(strFileName!=null){
            try{
                FileInputStream stream=new FileInputStream(strFileName);
                strReturn=FileUtil.getStreamEncoding(stream);
                stream.close();
            }catch(Exception e){
                
            }
        }
        return strReturn;
    }

    /**
     * 删除文件
     * 
     * @param strFileName
     * @param bRemoveParentNullDir 当上层目录为空时是否删除
     * @return
     */
    public static boolean deleteFile(String strFileName,boolean bRemoveParentNullDir){
        // Only a regular file is deleted, and the return value reflects that file alone; with
        // bRemoveParentNullDir the same upward walk as in deleteFolder starts at the file's own
        // folder.
        boolean b=false;
        try{
            File file=new File(strFileName);
            if(file.isFile()){
                b=file.delete();
            }
            if(b){
                if(bRemoveParentNullDir){
                    String strPath=strFileName;
                    // Stops at the first parent that still has entries or refuses deletion.
                    for (;;) {
                        String strParentPath=FileUtil.getFilePath(strPath);
                        if(FileUtil.isFolderEmpty(strParentPath)){
                            if(FileUtil.deleteFolder(strParentPath,false,false)){
                                strPath=strParentPath;
                            }else{
                                break;
                            }
                        }else{
                            break;
                        }
                    }
                }
            }
        }catch(Exception e){}
        return b;
    }
    /**
     * 根据条件查询文件
     * 
     * @param strFullFileName 绝对路径文件名称
     * @param bFindChilds 是否查询子类目录
     * @param iFindCount 返回文件个数
     * @return 返回文件集合
     */
    public static StringCollection findFiles(String strFullFileName,boolean bFindChilds,int iFindCount){
        // Creates a fresh collection for each call and has findFilesInFolder fill it;
        // iFindCount<=0 returns every match.
        StringCollection fileColl=new StringCollection();
        FileUtil.findFilesInFolder(strFullFileName,bFindChilds,iFindCount,fileColl);
        return fileColl;
    }
    /**
     * 测试文件是否存在
     * @param strFileName
     * @return boolean
     */
    public static boolean isExistFile(String strFileName){
        // True only for an existing regular file; directories give false.
        boolean bReturn=false;
        try{
            File file=new File(strFileName);
            if(file.isFile()){
                if(file.exists()){ //存在
                    bReturn=true;
                }
            }
        }catch(Exception e){}
        return bReturn;
    }
    /**
     * 删除尾部斜杆
     * @param str
     * @return String
     */
    public static String trimEndPathSeparator(String str){
        // Trims whitespace, then strips trailing XOSException.ALLATORIxDEMO and
        // SqlDBSchema.ALLATORIxDEMO strings in that order; deleteChildren and findFilesInFolder
        // call it before appending a child name.
        String strReturn=str.trim();
        strReturn=StringUtil.trimEnd(strReturn,XOSException.ALLATORIxDEMO(""));
        strReturn=StringUtil.trimEnd(strReturn,SqlDBSchema.ALLATORIxDEMO(""));
        return strReturn;
    }
    /**
     * 得到文件是否只读
     * @param strFileName
     * @return boolean
     */
    public static boolean isFileReadOnly(String strFileName){
        // Read-only here means a regular file whose canWrite is false; missing paths and
        // directories report false.
        boolean bReturn=false;
        try{
            File file=new File(strFileName);
            if(file.isFile()){
                if(file.canWrite()){
                }else{
                    bReturn=true;
                }
            }
        }catch(Exception e){}
        return bReturn;
    }
    /**
     * 得到盘符
     * 
     * @param strFullFile 文件路径
     * @return
     */
    public static String getDrive(String strFullFile){
        // The drive is the leading part through the first XOSException.ALLATORIxDEMO string, or
        // empty when there is none.
        PathParts parts=FileUtil.splitPath(strFullFile);
        return parts.drive;
    }
    /**
     * 删除文件
     * @param strFileName
     * @return boolean
     */
    public static boolean deleteFile(String strFileName){
        // Delegates with bRemoveParentNullDir false, so parent folders are never touched.
        return FileUtil.deleteFile(strFileName,false);
    }
    /**
     * 得到文件的标题
     * @param strFullFile
     * @return String
     */
    public static String getFileTitle(String strFullFile){
        // The title is the name part without its extension; a name with no extension marker is
        // returned whole.
        PathParts parts=FileUtil.splitPath(strFullFile);
        return parts.title;
    }

    /**
     * 根据流开头的BOM得到流的编码，没有BOM时返回null并尝试把流退回到开头
     * 
     * @param stream
     * @return
     */
    public static String getStreamEncoding(InputStream stream){
        // Reads two bytes and maps 0xFF 0xFE, 0xFE 0xFF, or 0xEF 0xBB followed by 0xBF to an
        // encoding name; null means no mark was recognized. When a mark is found the stream stays
        // positioned after it, so later decoding does not see the mark.
        String strReturn=null;
        if(stream!=null){
            try{
                boolean bHasBOM=false;
                byte bytes[]=new byte[4];
                if(stream.markSupported()){
                    // mark(4) lets reset go back to the first byte as long as no more than four
                    // bytes are read, which covers the three at most read here.
                    stream.mark(4);
                }
                Integer c=stream.read(bytes,0,2);
                // Fewer than two bytes, including -1 at end of stream, cannot form a mark, so the
                // result stays null.
                if(c<2){
                    //文件长度不够无法构成BOM
                }else{
                    byte bytes1=bytes[0];
                    byte bytes2=bytes[1];
                    if(bytes1==(byte)0xFF&&bytes2==(byte)0xFE){
                        strReturn=SqlDBSchema.ALLATORIxDEMO("");
                        bHasBOM=true;
                    }else if(bytes1==(byte)0xFE&&bytes2==(byte)0xFF){
                        strReturn=XOSException.ALLATORIxDEMO("");
                        bHasBOM=true;
                    }else if((bytes1&0xFF)==0xEF){
                        if(bytes2==(byte)0xBB){
                            // The third byte is read only after the 0xEF 0xBB prefix, and c counts
                            // it so the rewind below covers every byte consumed.
                            c+=stream.read(bytes,2,1);
                            byte bytes3=bytes[2];
                            // c>=3 rejects the case where the third read returned no byte.
                            if(c>=3&&bytes3==(byte)0xBF){
                                strReturn="";
                                bHasBOM=true;
                            }
                        }
                    }
                }
                
                // When no mark was found, the consumed bytes are given back, first through skip
                // with a negative count and then through reset to the mark set above.
                if(!bHasBOM){ //没有BOM，所以要重置
                    long lLongC = stream.skip(-c);
                    if(lLongC!=-c){
                        stream.reset(); //如果跳不到开头则使用这个
                    }
                    bHasBOM=true;
                }
            }catch(Exception e){
                
            }
        }
        return strReturn;
    }

    /**
     * 添加文本
     * 
     * @param strFileName
     * @param strValue
     * @param strEncoding
     * @return
     */
    public static boolean appendText(String strFileName,String strValue,String strEncoding){
        // Opens in append mode and writes the mark from setStreamEncoding only when the file did
        // not exist, so appending to an existing file never puts a mark in the middle.
        boolean b=false;
        try{
            if(strEncoding==null||strEncoding.length()<=0){
                strEncoding=StringUtil.getCurEncoding();
            }
            boolean bNewFile=false;
            File file=new File(strFileName);
            // Existence is checked before FileOutputStream creates the file; checked afterwards,
            // every call would see an existing file and no mark would ever be written.
            if(!file.exists()){
                bNewFile=true;
            }
            FileOutputStream fOut=new FileOutputStream(file,true);
            if(bNewFile){
                FileUtil.setStreamEncoding(strEncoding,fOut);
            }
            BufferedOutputStream buffOutStr=new BufferedOutputStream(fOut);
            // The text is encoded with the same resolved encoding the mark was chosen for.
            byte[] bytes=strValue.getBytes(strEncoding);
            buffOutStr.write(bytes);
            buffOutStr.flush();
            // Closing fOut is enough because buffOutStr was flushed first.
            fOut.close();
            b=true;
        }catch(Exception e){}
        return b;
    }

    /**
     * 从文件流中得到字符串
     * 
     * @param strFileName
     * @return
     */
    public static String streamToString(String strFileName){
        // Decodes through the overload that detects a mark; null for a null name, a missing file
        // or any error.
        String strReturn=null;
        if(strFileName!=null){
            try{
                FileInputStream stream=new FileInputStream(strFileName);
                strReturn=FileUtil.streamToString(stream);
                stream.close();
            }catch(Exception e){
                
            }
        }
        return strReturn;
    }

    /**
     * 添加文本并在其后追加固定的结尾字符串
     * 
     * @param strFileName
     * @param strValue
     * @param strEncoding
     * @return
     */
    public static boolean appendTextLine(String strFileName,String strValue,String strEncoding){
        boolean b=false;
        // Appends the XOSException.ALLATORIxDEMO string after the value, while the two-argument
        // overload appends the SqlDBSchema.ALLATORIxDEMO string instead.
        b=FileUtil.appendText(strFileName,strValue+XOSException.ALLATORIxDEMO(""),strEncoding);
        return b;
    }

    /**
     * 字符串直接转换为文件流
     * 
     * @param strValue
     * @param strFileName
     * @param strEncoding
     * @return
     */
    public static boolean stringToStream(String strValue,String strFileName,String strEncoding){
        // Overwrites the target after creating missing parent folders; the mark and the encoding
        // come from the stream overload.
        boolean b=false;
        if(strValue!=null){
            if(strFileName!=null){
                try{
                    FileUtil.createParentFolder(strFileName);
                    FileOutputStream stream=new FileOutputStream(strFileName);
                    b=FileUtil.stringToStream(strValue,stream,strEncoding);
                    stream.close();
                }catch(Exception e){}
            }
        }
        return b;
    }

    /**
     * 按指定编码从文件中读取字符串
     * 
     * @param strFileName
     * @param strEncoding
     * @return
     */
    public static String streamToString(String strFileName,String strEncoding){
        // Skips mark detection and decodes with strEncoding as given.
        String strReturn=null;
        if(strFileName!=null){
            try{
                FileInputStream stream=new FileInputStream(strFileName);
                strReturn=FileUtil.streamToString(stream,strEncoding);
                stream.close();
            }catch(Exception e){
                
            }
        }
        return strReturn;
    }

    /**
     * 把字符串中的内容通过编码的形式写入到文件流中
     * 
     * @param strValue
     * @param stream
     * @param strEncoding
     */
    public static boolean stringToStream(String strValue,OutputStream stream,String strEncoding){
        // The stream is flushed but not closed, so the caller keeps ownership; the mark and the
        // bytes use the same resolved encoding.
        boolean b=false;
        if(strValue!=null){
            if(stream!=null){
                if(strEncoding==null||strEncoding.length()<=0){
                    strEncoding=StringUtil.getCurEncoding();
                }
                try{
                    // The mark is written at the stream's current position, ahead of the text.
                    FileUtil.setStreamEncoding(strEncoding,stream);
                    BufferedOutputStream buffOutStr=new BufferedOutputStream(stream);
                    byte[] bytes=strValue.getBytes(strEncoding);
                    buffOutStr.write(bytes);
                    buffOutStr.flush();
                    b=true;
                }catch(Exception e){}
            }
        }
        return b;
    }

    /**
     * 向文件末尾追加字节内容
     * 
     * @param binBuffer
     * @param strFileName
     * @return
     */
    public static boolean binArrayAppendStream(byte[] binBuffer,String strFileName){
        // Creates missing parent folders, then appends the raw bytes with no encoding mark; an
        // absent file is created.
        boolean b=false;
        try{
            FileUtil.createParentFolder(strFileName);
            FileOutputStream fileOutputStream=new FileOutputStream(strFileName,true);
            fileOutputStream.write(binBuffer);
            fileOutputStream.flush();
            fileOutputStream.close();
            b=true;
        }catch(Exception e){
        }
        return b;
    }

    /**
     * 按指定编码从输入流中读取字符串
     * 
     * @param stream 输入流
     * @param strEncoding 编码类型
     * @return 流的字符串形式
     */
    public static String streamToString(InputStream stream,String strEncoding){
        // Reads in BUFFER_SIZE-char chunks until end of stream, appending only the characters each
        // read returned; null on a null stream, an unsupported encoding or a read error.
        String strReturn=null;
        try{
            if(stream!=null){
                // InputStreamReader throws for an unsupported encoding name, and the catch below
                // turns that into null.
                InputStreamReader reader=new InputStreamReader(stream,strEncoding);
                StringBuilder strBuffStr=new StringBuilder(INITIAL_CAPACITY);
                char[] cha=new char[BUFFER_SIZE];
                int length=0;
                while((length=reader.read(cha))!=-1){
                    strBuffStr.append(cha,0,length);
                }
                strReturn=strBuffStr.toString(); // InputStream closed in calling method
            }
        }catch(Exception e){
            
        }
        return strReturn;
    }

    /**
     * 读取整个文件得到字节数组
     * 
     * @param strFileName
     * @return
     */
    public static byte[] streamToBinArray(String strFileName){
        // Allocates an array of the file's length and returns it only when one read fills it
        // completely; otherwise the result is null.
        byte[] bytes=null;
        try{
            File file=new File(strFileName);
            FileInputStream stream=new FileInputStream(strFileName);
            //获得文件大小
            byte[] byteArrayBuffStr=new byte[(int)file.length()];
            int c=stream.read(byteArrayBuffStr);
            if(c==byteArrayBuffStr.length){ //文件读完了
                bytes=byteArrayBuffStr;
            }
            stream.close();
        }catch(Exception e){
        }
        return bytes;
    }

    /**
     * 从输入流中读取字符串，编码由BOM决定，没有BOM时使用程序默认编码
     * 
     * @param stream
     * @return
     */
    public static String streamToString(InputStream stream){
        // Wrapping in BufferedInputStream gives mark/reset support so getStreamEncoding can rewind
        // when no mark is found; the wrapper is local, so the caller still closes the original
        // stream.
        String strReturn=null;
        if(stream!=null){
            try{
                if(!stream.markSupported()){
                    stream=new BufferedInputStream(stream); //没有BOM时要能退回到开头
                }
                String strEncoding=FileUtil.getStreamEncoding(stream);
                if(strEncoding==null){
                    strEncoding=StringUtil.getCurEncoding(); //使用程序默认编码
                }
                // Decodes the rest of the stream, which sits after any mark that was recognized.
                strReturn=FileUtil.streamToString(stream,strEncoding);
            }catch(Exception e){
                
            }
        }
        return strReturn;
    }

    /**
     * 把字节数组写入文件（覆盖原有内容）
     * 
     * @param binBuffer 字节数组
     * @param strFileName 目标文件
     * @return
     */
    public static boolean binArrayToStream(byte[] binBuffer,String strFileName){
        // Replaces the file's content, unlike binArrayAppendStream, which appends.
        boolean b=false;
        try{
            FileUtil.createParentFolder(strFileName);
            FileOutputStream fileOutputStream=new FileOutputStream(strFileName);
            fileOutputStream.write(binBuffer);
            fileOutputStream.flush();
            fileOutputStream.close();
            b=true;
        }catch(Exception e){
        }
        return b;
    }

    /**
     * 使用程序默认编码添加文本并在其后追加固定的结尾字符串
     * 
     * @param strFileName
     * @param strValue
     * @return
     */
    public static boolean appendTextLine(String strFileName,String strValue){
        boolean b=false;
        // Uses the program default encoding, which also decides the mark written for a new file.
        final String strEncoding=StringUtil.getCurEncoding();
        b=FileUtil.appendText(strFileName,strValue+SqlDBSchema.ALLATORIxDEMO(""),strEncoding);
        return b;
    }

    /**
     * 从字节数组中得到字符串
     * 
     * @param byteSour
     * @return
     */
    public static String streamToString(byte[] byteSour){
        // Wraps the bytes so they go through the decode path that detects a mark;
        // ByteArrayInputStream supports mark, so no extra buffering is added.
        String strReturn=null;
        if(byteSour!=null){
            try{
                ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(byteSour);
                strReturn=FileUtil.streamToString(byteArrayInputStream);
            }catch(Exception e){
                
            }
        }
        return strReturn;
    }

    /**
     * 添加文本
     * 
     * @param strFileName
     * @param strValue
     * @return
     */
    public static boolean appendText(String strFileName,String strValue){
        // Same as the three-argument form, with the program default encoding.
        final String strEncoding=StringUtil.getCurEncoding();
        return FileUtil.appendText(strFileName,strValue,strEncoding);
    }

    /**
     * 把字节数组写入目标文件
     * 
     * @param byteSour
     * @param strDescFileName
     * @return
     */
    public static boolean streamCopy(byte[] byteSour,String strDescFileName){
        // Wraps the array and delegates to the InputStream overload, which also creates parent
        // folders and overwrites the target.
        boolean b=false;
        if(byteSour!=null){
            try{
                FileUtil.createParentFolder(strDescFileName);
                ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(byteSour);
                b=FileUtil.streamCopy(byteArrayInputStream,strDescFileName);
                byteArrayInputStream.close();
            }catch(Exception e){}
        }
        return b;
    }

    /**
     * 把输入流的内容写入目标文件
     * 
     * @param streamSour
     * @param strDescFileName
     * @return
     */
    public static boolean streamCopy(InputStream streamSour,String strDescFileName){
        // Overwrites the target file and closes only the output it opened; the source stream is
        // left open.
        boolean b=false;
        try{
            FileUtil.createParentFolder(strDescFileName);
            FileOutputStream fileOutputStream=new FileOutputStream(strDescFileName);
            b=FileUtil.streamCopy(streamSour,fileOutputStream);
            fileOutputStream.close();
        }catch(Exception e){
        }
        return b;
    }

    /**
     * 把文件的内容写入输出流
     * 
     * @param strFileName
     * @param outputStream
     * @return
     */
    public static boolean streamCopy(String strFileName,OutputStream outputStream){
        // Closes only the input file it opened; the output stream is flushed and left open.
        boolean b=false;
        try{
            FileInputStream fileInputStream=new FileInputStream(strFileName);
            b=FileUtil.streamCopy(fileInputStream,outputStream);
            fileInputStream.close();
        }catch(Exception e){
        }
        return b;
    }

    /**
     * 从源文件中读取字节从而写到目标文件
     * 
     * @param strSourFileName
     * @param strDesFileName
     * @return
     */
    public static boolean streamCopy(String strSourFileName,String strDesFileName){
        // Byte-for-byte copy: parent folders are created, the target is truncated, and both
        // streams are closed after the copy.
        boolean b=false;
        try{
            FileUtil.createParentFolder(strDesFileName);
            FileInputStream inSrcStr=new FileInputStream(strSourFileName);
            FileOutputStream outDescStr=new FileOutputStream(strDesFileName);
            b=FileUtil.streamCopy(inSrcStr,outDescStr);
            inSrcStr.close();
            outDescStr.close();
        }catch(Exception e){
            
        }
        return b;
    }

    /**
     * 读取输入流的全部内容得到字节数组
     * 
     * @param stream
     * @return byte[]
     */
    public static byte[] streamToBinArray(InputStream stream){
        // Buffers the whole stream in memory, starting at INITIAL_CAPACITY; the stream is read to
        // its end but not closed, and null is returned when the copy fails.
        byte[] bytes=null;
        try{
            if(stream!=null){
                ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream(INITIAL_CAPACITY);
                boolean b=FileUtil.streamCopy(stream,byteArrayOutputStream);
                if(b){
                    bytes=byteArrayOutputStream.toByteArray();
                }
            }
        }catch(Exception e){
        }
        return bytes;
    }

    /**
     * 把输入流的内容复制到输出流，不进行close操作
     * 
     * @param sourceInputStream 读取的输入流
     * @param targetOutputStream 写入的输出流
     * @return
     */
    public static boolean streamCopy(InputStream sourceInputStream,OutputStream targetOutputStream){
        // The copy loop the other streamCopy overloads and streamToBinArray rely on: reads up to
        // BUFFER_SIZE bytes at a time, writes exactly the count read, then flushes; neither stream
        // is closed, and false means a null stream or an exception.
        boolean b=false;
        byte[] cha=null;
        try{
            if((sourceInputStream!=null)&&(targetOutputStream!=null)){
                cha=new byte[BUFFER_SIZE];
                int length=0;
                // The loop stops on -1 at end of stream and also when a read returns 0.
                while((length=sourceInputStream.read(cha,0,BUFFER_SIZE))>0){ //当无法读取到字符时返回-1
                    targetOutputStream.write(cha,0,length);
                }
                targetOutputStream.flush();
                b=true; // InputStream closed in calling method
            }
        }catch(Exception e){
        }
        return b;
    }

    /**
     * 把字节数组写入输出流
     * 
     * @param binArray
     * @param outputStream
     * @return
     */
    public static boolean streamCopy(byte[] binArray,OutputStream outputStream){
        // A null array returns false without touching the stream.
        boolean b=false;
        if(binArray!=null){
            try{
                ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(binArray);
                b=FileUtil.streamCopy(byteArrayInputStream,outputStream);
                byteArrayInputStream.close();
            }catch(Exception e){
            }
        }
        return b;
    }
}
