package xos.file.action;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.file.FileStorageUtil;
import xos.lang.StringCollection;
import xos.lang.XOSBResult;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.ValidCopyright, moduleID="PubFileAction")
public class PubFileAction {
    /**
     * Copies each listed source into the public area under strFilePath and leaves the source in
     * place. bResult is true if any copy succeeded.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult UploadFile(String strFilePath,String strFileNames)
    {
        XOSBResult oBR=new XOSBResult();
        String strFileName;StringCollection oTemp;
        oTemp = ConvertUtil.toStringColl(strFileNames);
        for (int i = 0; i < oTemp.size(); i++) {
            strFileName = oTemp.get(i);
            strFileName = StringUtil.trimEnd(strFilePath,FileAjaxBase.decodeString(""))+FileAjaxBase.decodeString("")+ FileUtil.getFileName(strFileName);
            // The public-area prefix is added after joining, so the whole relative path lands
            // under the public area.
            strFileName=FileStorageUtil.addPubFilePathToFileName(strFileName);
            if(FileUtil.streamCopy(oTemp.get(i),strFileName))
                oBR.bResult=true;
        }
        return oBR;
    }
    /**
     * Unlike the storage-based version, a temp file is deleted only after it has been copied
     * successfully. A failed copy leaves the temp file in place.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult MoveTempFiles(String strTempFileNames,String strDesPath,String strDelFileNames)
    {
        XOSBResult oBR=new XOSBResult();
        String strFileName;StringCollection oTemp;
        oTemp= ConvertUtil.toStringColl(strTempFileNames);
        for(int i=0;i<oTemp.size();i++){
            strTempFileNames=oTemp.get(i);strTempFileNames=FileStorageUtil.addTempFilePathToFileName(strTempFileNames);
            strFileName= StringUtil.trimEnd(strDesPath,FileAjaxBase.decodeString(""))+FileAjaxBase.decodeString("")+ FileUtil.getFileName(strTempFileNames);
            strFileName=FileStorageUtil.addPubFilePathToFileName(strFileName);
            if(FileUtil.streamCopy(strTempFileNames,strFileName)) {
                FileUtil.deleteFile(strTempFileNames,true);
                oBR.bResult = true;
            }
        }
        //删除指定的文件
        oTemp = ConvertUtil.toStringColl(strDelFileNames);
        for (int i = 0; i <oTemp.size(); i++) {
            strTempFileNames = oTemp.get(i);
            // Each name to delete is resolved inside the public area first. One successful delete
            // is enough to make bResult true.
            if (FileUtil.deleteFile(FileStorageUtil.addPubFilePathToFileName(strTempFileNames)))
                oBR.bResult=true;
        }
        return oBR;
    }
    /**
     * The whole string goes to delPubFile_File without being split here.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult DelFile(String strDelFileNames)
    {
        XOSBResult oBR=new XOSBResult();
        oBR.bResult=FileStorageUtil.delPubFile_File(strDelFileNames);
        return oBR;
    }
    /**
     * Deletes the public-area folder through delPubFile_Folder and returns only its boolean
     * result.
     */
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult DelFolder(String strPath)
    {
        XOSBResult oBR=new XOSBResult();
        oBR.bResult=FileStorageUtil.delPubFile_Folder(strPath);
        return oBR;
    }

    // XORs characters from the end, alternating between two keys
    public static String decodeString(String strValue) {
        int intNum;char[] chLen;
        intNum=strValue.length();chLen=new char[intNum];
        // Uses 0x0e for the last character and 0x67 for the one before it. For a 3-character
        // input, indexes 2 and 0 use 0x0e and index 1 uses 0x67.
        for(int i=intNum-1;i>=0;) {
            chLen[i]=(char)(strValue.charAt(i)^0xe);
            i--;if(i<0)break;
            chLen[i]=(char)(strValue.charAt(i)^0x67);
            i--;
        }
        return new String(chLen);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String ALLATORIxDEMO(String s) {
        return s;
    }
}
