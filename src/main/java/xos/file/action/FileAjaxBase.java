/*
 * Exposes file-storage operations as exported methods callable at Guest level. Each method gets a
 * storage from the subclass's openStorage, makes one storage call or a loop of them, copies the
 * outcome into a new XOSBResult, and closes the storage before returning. When openStorage returns
 * null, the fresh result is returned without any field set. Failure text is read from the same
 * storage with getLastError before close is called. The four batch operations set bResult to true
 * whenever a storage was opened and leave callers to read the returned BatchResult.
 */
package xos.file.action;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.ajax.ExportMethod;
import xos.file.FileItemHisInfo;
import xos.file.FileItemInfo;
import xos.file.FileStorage;
import xos.file.FileStorageUtil;
import xos.json.JsonObject;
import xos.json.JsonValue;
import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XOSBResult;

public abstract class FileAjaxBase {
    /**
     * Fetches one page of recycle-bin entries. A null return and a JSON null value both count as
     * failure, and in that case the storage's last error is returned in place of a page.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult SelectRecyclePage(String strWhere,String strOrderBy,long iPageSize,long iCurrentPage)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            JsonValue oPage= aFS.selectRecyclePage(strWhere,strOrderBy,iPageSize,iCurrentPage);
            if(oPage!=null && !oPage.isNull()) {
                oBR.bResult = true;
                oBR.oResult = oPage;
            }else{
                oBR.bResult=false;
                oBR.strError=aFS.getLastError();
            }
            // getLastError has already been read at this point, so the error text comes from the
            // storage while it is still open.
            aFS.close();
        }
        return oBR;
    }
    /**
     * Stores each listed temp file at strDesPath, then deletes each listed stored file. bResult
     * ends true if at least one store or one delete succeeded, so a mixed outcome still reports
     * success.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult MoveTempFiles(String strTempFileNames,String strDesPath,String strDelFileNames)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            String strFileName;StringCollection oTemp;
            oTemp= ConvertUtil.toStringColl(strTempFileNames);
            for(int i=0;i<oTemp.size();i++){
                // The list entry is turned into its full path in the temp area before it is read.
                // The parameter variable is reused to hold that path.
                strTempFileNames=oTemp.get(i);strTempFileNames=FileStorageUtil.addTempFilePathToFileName(strTempFileNames);
                // The decoded suffix is trimmed from the end of strDesPath and then appended once
                // before the bare file name, so it is not doubled when strDesPath already ends
                // with it.
                strFileName= StringUtil.trimEnd(strDesPath,decodeString(""))+decodeString("")+ FileUtil.getFileName(strTempFileNames);
                byte[] buf= FileUtil.streamToBinArray(strTempFileNames);
                if(buf!=null) {
                    // The file is stored with history enabled. Once its bytes have been read, the
                    // temp file is deleted whether or not setFile succeeded. A temp file that
                    // could not be read is skipped and left in place.
                    if (aFS.setFile(strFileName,buf,true))
                        oBR.bResult = true;
                    FileUtil.deleteFile(strTempFileNames,true);
                }
            }
            // The error text is captured after the move loop and before any deletion. It is
            // captured only when no temp file was stored.
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            //删除指定的文件
            oTemp = ConvertUtil.toStringColl(strDelFileNames);
            for (int i = 0; i <oTemp.size(); i++) {
                strTempFileNames = oTemp.get(i);
                // The recycle flag is passed as false. A failed delete leaves bResult unchanged
                // and adds no error text.
                if (aFS.delFile(strTempFileNames,false))
                    oBR.bResult = true;
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * Forwards the attribute object as given. On failure the storage's last error is copied into
     * strError.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult SetFileAttr(String strFileName,JsonObject attrHas)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.setFileAttr(strFileName,attrHas);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Writes text in the named encoding. bHis is forwarded and controls whether history is kept.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult SetFileByText(String strFileName, String strValue, String strEncoding,boolean bHis)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.setFileByText(strFileName,strValue,strEncoding,bHis);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * bResult is true whenever a storage was opened, even if nothing was restored. Callers must
     * inspect the BatchResult in oResult to see the outcome.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult RestoreRecycle(String strWhere, boolean bExistReplace)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            FileStorage.BatchResult oR=aFS.restoreRecycle(strWhere,bExistReplace);
            oBR.bResult=true;oBR.oResult=oR;
            aFS.close();
        }
        return oBR;
    }
    /**
     * bRecycle is forwarded unchanged and decides whether the file goes to the recycle bin or is
     * removed outright.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult DelFile(String strFileName, boolean bRecycle)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.delFile(strFileName,bRecycle);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Returns the bytes of one history version of a file. A null array is treated as failure.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetHisFile(String strFileUID,String strHisUID)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            byte[] buf=aFS.getHisFile(strFileUID,strHisUID);
            if(buf!=null) {
                oBR.bResult = true;oBR.oResult=buf;
            }else{
                oBR.bResult=false;oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * Clears recycle-bin entries that match strWhere, which is passed through unchanged.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult DelRecycle(String strWhere)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.delRecycle(strWhere);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * A null FileItemInfo means the lookup failed, and in that case the error text replaces the
     * result.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetFileInfo(String strFileName)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            FileItemInfo oTemp=aFS.getFileInfo(strFileName);
            if(oTemp!=null) {
                oBR.bResult = true;oBR.oResult=oTemp;
            }else{
                oBR.bResult=false;oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * Appends text to the file in the given encoding. bHis is forwarded and controls whether
     * history is kept.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult AppendText(String strFileName, String strValue, String strEncoding,boolean bHis )
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.appendText(strFileName,strValue,strEncoding,bHis);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Returns the whole file as bytes. Only a null array counts as failure, so a zero-length array
     * is reported as success.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetFile(String strFileName)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            byte[] buf=aFS.getFile(strFileName);
            if(buf!=null) {
                oBR.bResult = true;oBR.oResult=buf;
            }else{
                oBR.bResult=false;oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * Same flow as AppendText, except that the call goes to appendTextLine.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult AppendTextLine(String strFileName, String strValue, String strEncoding,boolean bHis )
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.appendTextLine(strFileName,strValue,strEncoding,bHis);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Only a null string counts as failure. An empty string is returned with bResult true.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetFileToText(String strFileName)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            String strTemp=aFS.getFileToText(strFileName);
            if(strTemp!=null) {
                oBR.bResult = true;oBR.oResult=strTemp;
            }else{
                oBR.bResult=false;oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * Looks up the metadata of one history version. A null result is reported as failure.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetHisInfo(String strFileUID,String strHisUID)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            FileItemHisInfo oHisInfo=aFS.getHisInfo(strFileUID,strHisUID);
            if(oHisInfo!=null) {
                oBR.bResult = true;oBR.oResult=oHisInfo;
            }else{
                oBR.bResult=false;oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * bExistReplace is forwarded and decides what happens when strNewFileName already exists.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult MoveFile(String strFileName,String strNewFileName,boolean bExistReplace)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.moveFile(strFileName,strNewFileName,bExistReplace);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Appends raw bytes to the file. bHis is forwarded and controls whether history is kept.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult AppendFile(String strFileName, byte[] binBuffer,boolean bHis)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.appendFile(strFileName,binBuffer,bHis);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * A false answer is not marked as an error by bResult alone. strError then holds whatever last
     * error the storage reports.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult IsExistFile(String strFileName)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.isExistFile(strFileName);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * An empty list is handled the same as null. A file with no history entries therefore returns
     * bResult false and the storage's last error.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult GetHisArr(String strFileUID)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            XArrayList oR=aFS.getHisArr(strFileUID);
            if(oR!=null&&oR.size()>0) {
                oBR.bResult=true;oBR.oResult=oR;
            }else{
                oBR.bResult=false;oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * Clears all history for the file identified by strFileUID.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult ClearHis(String strFileUID)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.clearHis(strFileUID);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * lStartPos and lLen are passed unchanged to select a byte range within one history version. A
     * null array is reported as failure.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult ReadHisFile(String strFileUID, String strHisUID,long lStartPos, long lLen)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            byte[] buf=aFS.readHisFile(strFileUID,strHisUID,lStartPos,lLen);
            if(buf!=null) {
                oBR.bResult = true;oBR.oResult=buf;
            }else{
                oBR.bResult=false;oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * Replaces the file content with binBuffer. bHis is forwarded and controls whether history is
     * kept.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult SetFile(String strFileName, byte[] binBuffer,boolean bHis )
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.setFile(strFileName,binBuffer,bHis);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Deletes a single history version, identified by both UIDs.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult DelHis(String strFileUID,String strHisUID)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.delHis(strFileUID,strHisUID);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Reads each listed source exactly as given, with no temp-path prefix added, and stores it
     * under strFilePath with history enabled. Source files are never deleted here. bResult is true
     * if any file was stored.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult UploadFile(String strFilePath,String strFileNames)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            String strFileName;StringCollection oTemp;
            oTemp = ConvertUtil.toStringColl(strFileNames);
            for (int i = 0; i < oTemp.size(); i++) {
                strFileName = oTemp.get(i);
                strFileName = StringUtil.trimEnd(strFilePath,decodeString(""))+decodeString("")+ FileUtil.getFileName(strFileName);
                // The bytes are read from the original list entry, not from strFileName, which by
                // now holds the destination name.
                byte[] buf = FileUtil.streamToBinArray(oTemp.get(i));
                if (buf != null && aFS.setFile(strFileName,buf,true))
                    oBR.bResult = true;
            }
            // The error text is taken only when no file at all was stored.
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Returns lLen bytes starting at lStartPos. A null array means failure.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult ReadFile(String strFileName, long lStartPos,long lLen)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            byte[] buf=aFS.readFile(strFileName,lStartPos,lLen);
            if(buf!=null) {
                oBR.bResult = true;oBR.oResult=buf;
            }else{
                oBR.bResult=false;oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * Creates the folder strSubPath in storage. On failure the last error is copied into strError.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult CreateFolder(String strSubPath)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.createFolder(strSubPath);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Writes binBuffer into the file starting at lStartPos. bHis is forwarded and controls whether
     * history is kept.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult WriteFile(String strFileName, long lStartPos,byte[] binBuffer,boolean bHis)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.writeFile(strFileName,lStartPos,binBuffer,bHis);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * bResult is set true without inspecting the BatchResult, so copy outcomes must be read from
     * oResult.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult CopyFolder(String strSourSubPath, String strDesSubPath,boolean bExistReplace)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            FileStorage.BatchResult oR=aFS.copyFolder(strSourSubPath,strDesSubPath,bExistReplace);
            oBR.bResult=true;oBR.oResult=oR;
            aFS.close();
        }
        return oBR;
    }
    /**
     * The listing is returned with bResult true even if selectFolder returns null, and no error
     * text is read.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult SelectFolder(String strSubPath)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            XArrayList oTemp=aFS.selectFolder(strSubPath);
            oBR.bResult = true;oBR.oResult=oTemp;
            aFS.close();
        }
        return oBR;
    }
    /**
     * As with IsExistFile, false covers both an absent folder and a failure.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult IsExistFolder(String strSubPath)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.isExistFolder(strSubPath);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * As with CopyFolder, success is reported unconditionally and the BatchResult carries the real
     * outcome.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult MoveFolder(String strSourSubPath, String strDesSubPath,boolean bExistReplace)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            FileStorage.BatchResult oR=aFS.moveFolder(strSourSubPath,strDesSubPath,bExistReplace);
            oBR.bResult=true;oBR.oResult=oR;
            aFS.close();
        }
        return oBR;
    }
    /**
     * Pages through file entries. Null and JSON-null pages are both failures and return the
     * storage's last error.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult SelectFilePage(String strWhere,String strOrderBy,long iPageSize,long iCurrentPage)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            JsonValue oPage= aFS.selectFilePage(strWhere,strOrderBy,iPageSize,iCurrentPage);
            if(oPage!=null && !oPage.isNull()) {
                oBR.bResult = true;
                oBR.oResult = oPage;
            }else{
                oBR.bResult=false;
                oBR.strError=aFS.getLastError();
            }
            aFS.close();
        }
        return oBR;
    }
    /**
     * The list is returned with bResult true without checking it for null.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult SelectFile(String strWhere,String strOrderBy)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            XArrayList oR=aFS.selectFile(strWhere,strOrderBy);
            oBR.bResult=true;oBR.oResult=oR;
            aFS.close();
        }
        return oBR;
    }

    /**
     * bRecycle is forwarded unchanged. bResult is true whenever a storage was opened, and the
     * BatchResult shows what was deleted.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult DelFolder(String strSubPath,boolean bRecycle)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            FileStorage.BatchResult oR=aFS.delFolder(strSubPath,bRecycle);
            oBR.bResult=true;oBR.oResult=oR;
            aFS.close();
        }
        return oBR;
    }

    /**
     * Creates a file of lFileSize bytes. bHis is forwarded and controls whether history is kept.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult CreateFile(String strFileName, long lFileSize,boolean bHis)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.createFile(strFileName,lFileSize,bHis);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }

    /**
     * Copies the file to strNewFileName. bExistReplace is forwarded and decides how an existing
     * target is handled.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult CopyFile(String strFileName,String strNewFileName,boolean bExistReplace)
    {
        XOSBResult oBR=new XOSBResult();
        FileStorage aFS= openStorage();
        if(aFS!=null) {
            oBR.bResult=aFS.copyFile(strFileName,strNewFileName,bExistReplace);
            if(!oBR.bResult)oBR.strError=aFS.getLastError();
            aFS.close();
        }
        return oBR;
    }
    /**
     * Called once per exported method call. The method closes the returned storage before
     * returning, so each call needs a storage it can close. Returning null makes the calling
     * method return an unset result.
     */
    protected abstract FileStorage openStorage();

    // XORs characters from the end, alternating between two keys
    public static String decodeString(String strValue) {
        // XOR pairing starts at the last character. For a 3-character input, index 2 uses 0x19,
        // index 1 uses 0x45 and index 0 uses 0x19. Because XOR undoes itself, applying the method
        // twice gives back the input.
        int intNum;char[] chLen;
        intNum=strValue.length();chLen=new char[intNum];
        for(int i=intNum-1;i>=0;) {
            chLen[i]=(char)(strValue.charAt(i)^0x19);
            // This break handles odd lengths by stopping once index 0 is done, so the second key
            // never reads index -1.
            i--;if(i<0)break;
            chLen[i]=(char)(strValue.charAt(i)^0x45);
            i--;
        }
        return new String(chLen);
    }
}
