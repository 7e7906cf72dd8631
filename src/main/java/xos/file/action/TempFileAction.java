package xos.file.action;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.file.FileStorageUtil;
import xos.lang.StringCollection;
import xos.lang.XOSBResult;

/**
 * 临时文件的操作,与 PubFileAction 对应
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.ValidCopyright, moduleID="TempFileAction")
public class TempFileAction {
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult UploadFile(String strFilePath,String strFileNames)
    {
        XOSBResult oBR=new XOSBResult();
        String strFileName;StringCollection oTemp;
        oTemp = ConvertUtil.toStringColl(strFileNames);
        for (int i = 0; i < oTemp.size(); i++) {
            strFileName = oTemp.get(i);
            // The target is strFilePath with any trailing FileAjaxBase.decodeString("") text
            // trimmed, then that same text, then the source's bare file name, all placed under the
            // temp root.
            strFileName = StringUtil.trimEnd(strFilePath,FileAjaxBase.decodeString(""))+FileAjaxBase.decodeString("")+ FileUtil.getFileName(strFileName);
            strFileName=FileStorageUtil.addTempFilePathToFileName(strFileName);
            // bResult becomes true if at least one copy succeeds; failures for the other names are
            // not reported.
            if(FileUtil.streamCopy(oTemp.get(i),strFileName))
                oBR.bResult=true;
        }
        return oBR;
    }
    @ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
    public XOSBResult DelFile(String strDelFileNames)
    {
        XOSBResult oBR=new XOSBResult();
        StringCollection oTemp = ConvertUtil.toStringColl(strDelFileNames);
        for (int i = 0; i <oTemp.size(); i++) {
            // As with uploads, bResult is true if any deletion succeeds.
            if (FileUtil.deleteFile(FileStorageUtil.addTempFilePathToFileName(oTemp.get(i))))
                oBR.bResult=true;
        }
        return oBR;
    }
}
