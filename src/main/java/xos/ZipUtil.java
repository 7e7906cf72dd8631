/*
 * Packs files and folders into zip archives, unpacks zip archives onto disk, and gzips strings to
 * and from string form. compressFiles opens one ZipOutputStream and hands it to the recursive
 * addToZip, which writes one entry for each matching file. decompressFiles checks that the archive
 * exists and passes it to decompressZip, which uses isInsideFolder to reject any entry whose
 * canonical path lies outside the target folder. Caught exceptions become a false result or the
 * unchanged input instead of propagating.
 */
package xos;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import xos.lang.StringCollection;
import xos.lang.XOSException;
import xos.lang.XOSIResultCode;

/**
 * <p>Title: Zip工具类</p>
 */

public final class ZipUtil{

    /**
     * 解压Zip类型的文件
     *
     * @param zipFile    Zip文件
     * @param strDestDir 解压的Zip类型的文件要存放的目标文件夹
     * @return 解压成功,返回true; 否则, 返回false;
     */
    public static boolean decompressZip(File zipFile, String strDestDir) {

        // Unzips each file entry of zipFile under strDestDir. It returns true only when all
        // entries were written and both input streams closed without an IOException. A null file
        // or an empty destination returns false without touching the disk.
        boolean bIsCompress = false;
        Integer bufSize = 8192;
        BufferedOutputStream buffout = null;
        FileOutputStream foutput = null;
        BufferedInputStream bufin = null;
        ZipInputStream zipin = null;
        if (zipFile != null && !StringUtil.isEmpty(strDestDir)) {
            try {
                zipin = new ZipInputStream(new FileInputStream(zipFile));
                bufin = new BufferedInputStream(zipin);
                ZipEntry zEntry = null;//存放zip条目对象
                String strEntry = null;//存放条目的名称
                // The destination folder is created before any entry is read, so it exists even
                // when the archive later fails.
                if (!FileUtil.isExistFolder(strDestDir)) {
                    FileUtil.createFolder(strDestDir);
                }
                try {
                    // The canonical root resolves relative parts and links once, so every entry is
                    // compared against the same absolute prefix.
                    File destRoot = new File(strDestDir).getCanonicalFile();
                    while ((zEntry = zipin.getNextEntry()) != null) {
                        //如果不是目录，则读取并存入文件。
                        if (!zEntry.isDirectory()) {
                            // Directory entries are skipped; their folders are made by
                            // createParentFolder when a file inside them is written. The entry
                            // name is appended to the destination with the separator string from
                            // XOSIResultCode.decode.
                            strEntry = FileUtil.trimEndPathSeparator(strDestDir) + XOSIResultCode.decode("") + zEntry.getName();
                            // An entry such as "../x.txt" under destination /data/out resolves to
                            // /data/x.txt and fails the prefix test. The IOException thrown here
                            // is caught below, so the method returns false, and entries extracted
                            // before it stay on disk.
                            if (!isInsideFolder(destRoot, new File(strEntry))) {
                                throw new IOException("Zip entry is outside of the target folder: " + zEntry.getName());
                            }
                            if (!FileUtil.isExistFile(strEntry))
                                FileUtil.createParentFolder(strEntry);
                            foutput = new FileOutputStream(strEntry);
                            buffout = new BufferedOutputStream(foutput);
                            Integer max = 0;
                            byte[] buf = new byte[bufSize];
                            // bufin reads through zipin, which reports end of data at the end of
                            // the current entry, so this loop copies exactly one entry.
                            while ((max = bufin.read(buf)) > 0) {
                                buffout.write(buf, 0, max);
                            }
                            // Both file streams are closed for each entry before the next entry
                            // opens new ones.
                            buffout.close();
                            foutput.close();
                        }
                    }
                    bufin.close();

                    zipin.close();

                    //成功返回true
                    bIsCompress = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (FileNotFoundException fex) {
                fex.printStackTrace();
            }
        }
        return bIsCompress;
    }

    /**
     * A separator is appended to the root path before the prefix test, so a sibling such as
     * /data/output does not pass for root /data/out. Only the target is canonicalized here; the
     * root is expected to be canonical already.
     */
    private static boolean isInsideFolder(File root, File target) throws IOException {
        String rootPath = root.getPath();
        if (!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }
        return target.getCanonicalPath().startsWith(rootPath);
    }

    /**
     * 压缩文件
     *
     * @param strDir     需要压缩的文件夹或文件的路径
     * @param strDestFile Zip文件存放的全路径
     * @param strFilter  压缩时压缩包内包含的文件扩展名,多个时以;分开或为null(例:*.jpg;*.gif),若不传，则全部文件都压缩
     * @param bFindChilds 是否查找子文件夹
     * @return 压缩成功,返回true; 否则, 返回false
     */
    public static boolean compressFiles(String strDir, String strDestFile, String strFilter, boolean bFindChilds) {
        // Returns true when at least one file was written into the archive at strDestFile. An
        // empty destination path, a missing source or an exception inside the try gives false. The
        // archive file is still created when no file matches the filter.
        boolean bIsCompress = false;
        if (StringUtil.isNotEmpty(strDestFile)) {
            if (FileUtil.isExistFolder(strDir) || FileUtil.isExistFile(strDir)) {
                BufferedOutputStream boZip = null;
                ZipOutputStream outZip = null;
                try {
                    File file = new File(strDir);
                    if (file != null && file.exists()) {
                        // The archive's parent folders are made first because FileOutputStream
                        // does not create them.
                        FileUtil.createParentFolder(strDestFile);
                        outZip = new ZipOutputStream(new FileOutputStream(strDestFile));
                        boZip = new BufferedOutputStream(outZip);
                        StringCollection strFilterColl = null;;
                        if(StringUtil.isNotEmpty(strFilter)){
                            // Semicolons become '|' before ConvertUtil.toStringColl builds the
                            // filter collection; an empty filter leaves the collection null.
                            strFilterColl = ConvertUtil.toStringColl(strFilter.replace(';', '|'));
                        }
                        // Starting with an empty zip path and bSelfDir true puts the top folder's
                        // own files at the archive root, and a single source file is stored under
                        // its own name.
                        bIsCompress = addToZip(outZip, boZip, file, "",true,bFindChilds,strFilterColl);

                    } else {
                        // Reachable only if the path stops existing between the earlier existence
                        // check and this one.
                        Util.appendLog(StringUtil.format(XOSIResultCode.decode(""),
                                strDir));
                    }
                } catch (Exception ex) {
                    bIsCompress = false;
                } finally {
                    // Closing the buffered stream also closes outZip beneath it, which writes the
                    // zip directory; the second close and any close errors are ignored.
                    if (boZip != null) {
                        try {
                            boZip.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (outZip != null) {
                        try {
                            outZip.close();
                        } catch (Exception ex) {
                        }
                    }

                }
            }
        }
        return bIsCompress;
    }

    /**
     * 压缩文件夹或文件
     *
     * @param outZip      写入的输出流
     * @param boZip       写入的缓冲流
     * @param oFile          文件夹或文件
     * @param strZipPath  压缩包内包含的路径
     * @param bSelfDir    是否包含oFile自己文件夹
     * @param bFindChilds 是否查找子文件夹
     * @param strFilterColl  压缩时压缩包内包含的文件扩展名集合,若不传，则全部文件都压缩
     * @return 压缩成功,返回true; 否则, 返回false;
     */
    private static boolean addToZip(ZipOutputStream outZip, BufferedOutputStream boZip, File oFile, String strZipPath,boolean bSelfDir,boolean bFindChilds, StringCollection strFilterColl) {
        // Adds one file or walks one folder, and returns true if this call or any call beneath it
        // wrote an entry.
        Integer bufSize = 8192;
        BufferedInputStream bufStream = null;
        FileInputStream fstream = null;
        boolean bIsCompress = false;
        try {
            if (oFile.isDirectory()) {
                //如果是目录，并且包含自身目录或者查找子文件夹
                if(bSelfDir || bFindChilds){
                    File[] oFileArray = oFile.listFiles();
                    int nLen = oFileArray.length;
                    if (nLen > 0) {

                        for (Integer i = 0; i < nLen; i++) {
                            String strName = oFileArray[i].getName();
                            // Child entry paths join the parent zip path and the name with the
                            // separator string from XOSException.decode; at the top level the
                            // parent path is empty.
                            String strPath = FileUtil.trimEndPathSeparator(strZipPath) + XOSException.decode("") + strName;
                            // The recursive call comes first in the OR, so it runs for every child
                            // even after an earlier child succeeded. An exception inside one child
                            // is caught in that child's own call and does not stop its siblings.
                            bIsCompress = addToZip(outZip, boZip, oFileArray[i], strPath, false,bFindChilds,strFilterColl) || bIsCompress;

                        }
                    }
                }

            } else {
                String strName = oFile.getName();
                //按文件后缀过滤
                if(!FileUtil.isMatchFilter(strFilterColl, strName)){
                    return false;
                }

                // An empty zip path occurs only when the source is a single file, and then the
                // entry takes the file's name.
                String strPath = FileUtil.trimEndPathSeparator(StringUtil.isEmpty(strZipPath) ? strName : strZipPath);
                outZip.putNextEntry(new ZipEntry(strPath));
                fstream = new FileInputStream(oFile);
                bufStream = new BufferedInputStream(fstream);
                Integer max = 0;
                byte[] buf = new byte[bufSize];
                while ((max = bufStream.read(buf)) > 0) {
                    // Bytes pass through boZip, so it must be flushed before closeEntry to keep
                    // its buffered data inside this entry.
                    boZip.write(buf, 0, max);
                }
                boZip.flush();
                outZip.flush();
                outZip.closeEntry();
                //成功返回true
                bIsCompress = true;
            }

        } catch (Exception ex) {
            // Any exception while reading or writing makes this call report false.
            bIsCompress = false;
        } finally {
            //关闭流
            if (fstream != null) {
                // Only the file input streams are closed here; the zip streams belong to
                // compressFiles, which closes them after the whole walk.
                try {
                    fstream.close();
                } catch (Exception ex) {
                }
            }
            if (bufStream != null) {
                try {
                    bufStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return bIsCompress;
    }

    /**
     * 字符串压缩
     * @param str 压缩的字符串
     * @return 返回压缩后的字符串
     */
    public static String compressString(String str){
        // Gzips the bytes of str, taken in the charset named by XOSIResultCode.decode, and turns
        // the result into a String with the charset named by XOSException.decode. Null or empty
        // input, and any exception, return str unchanged.
        String strResult = str;
        try {
            if(str !=null && str.length()>0){
                ByteArrayOutputStream byteArray =new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(byteArray);
                gzip.write(str.getBytes(XOSIResultCode.decode("")));
                // close writes the gzip trailer, so it must run before the buffer is turned into a
                // string.
                gzip.close();
                strResult = byteArray.toString(XOSException.decode(""));
            }
        } catch (Exception ex) {
        }
        return strResult;
    }

    /**
    * 字符串反压缩
    * @param str 反压缩的字符串
    * @return 返回反压缩后的字符串
    */
    public static String decompressString(String str){
        // Turns str into bytes with the charset from XOSIResultCode.decode, gunzips them and
        // decodes the output with the charset from XOSException.decode. Bytes that are not gzip
        // data make GZIPInputStream throw, and str comes back unchanged; null or empty input is
        // also returned as is.
        String strResult = str;
        Integer size = 0;
        Integer bufSize = 8192;

        try {
            if(str !=null && str.length()>0) {
                ByteArrayOutputStream byteArray =new ByteArrayOutputStream();
                ByteArrayInputStream byteArrayIn =new ByteArrayInputStream(str.getBytes(XOSIResultCode.decode("")));
                GZIPInputStream gunzip = new GZIPInputStream(byteArrayIn);
                byte[] buffer = new byte[bufSize];
                // Copies chunks until GZIPInputStream signals the end of the decompressed data.
                while ((size = gunzip.read(buffer)) > 0) {
                    byteArray.write(buffer, 0,size);
                }
               strResult = byteArray.toString(XOSException.decode(""));
            }
        } catch (Exception e) {
        }
        return strResult;
    }

    /**
     * 解压文件
     *
     * @param strZipFile Zip文件的全路径
     * @param strDestDir 解压的Zip类型的文件要存放的目标文件夹
     * @return 解压成功,返回true; 否则, 返回false;
     */
    public static boolean decompressFiles(String strZipFile, String strDestDir) {
        // Returns false for an empty path or a missing archive file; otherwise the result is that
        // of decompressZip.
        boolean isCompress = false;
        if (StringUtil.isNotEmpty(strZipFile) && StringUtil. isNotEmpty(strDestDir)) {
            File file=new File(strZipFile);
            if (file.exists()) {
                isCompress = decompressZip(file, strDestDir);
            }
        }
        return isCompress;
    }

    /**
     * 压缩文件夹或文件
     *
     * @param strDir      源文件
     * @param strDestFile  目标文件
     * @param bFindChilds 是否查找子文件夹
     * @return 压缩成功,返回true; 否则, 返回false;
     */
    public static boolean compressFiles(String strDir, String strDestFile,  boolean bFindChilds) {

        // A null filter leaves strFilterColl null for every file check in addToZip.
        return compressFiles(strDir, strDestFile, null ,bFindChilds);

    }
}
