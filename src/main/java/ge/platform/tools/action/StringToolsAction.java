/*
 * Exported string helpers: three pairs of conversions (hex, Base64 and XML escaping, each with its
 * reverse) that pass a caller's string straight to ConvertUtil, and five generators that each make
 * 20 keys or identifiers and join them into one string. No method checks admin rights, and none
 * keeps state between calls.
 */
package ge.platform.tools.action;

import ge.platform.client.MDClient;
import ge.platform.metadata.EntityBase;
import ge.platform.tools.ToolsBase;

import xos.ConvertUtil;
import xos.EncryptUtil;
import xos.StringUtil;
import xos.Util;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.lang.StringCollection;

@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.None, moduleID = "DBToolsAction")
public class StringToolsAction extends ToolsBase {
	public StringToolsAction(){
		 
	}

	/**
	 * Makes 20 keys with Util.newProductKey and joins them with a separator.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String BuildSN(){
		String strRet;
		StringCollection oArr = new StringCollection();
		
		for(int i = 0; i < 20; i++){
			String strKey = Util.newProductKey();
			oArr.add(strKey);
		}
		
		strRet = ConvertUtil.toString(oArr, EntityBase.decodeString(""));
		
		return strRet;
	}
	
	/**
	 * Makes 20 identifiers with Util.newGuid16StrID and joins them into one string.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String Build16GUID(){
		String strRet;
		StringCollection oArr = new StringCollection();
		
		for(int i = 0; i < 20; i++){
			String strKey = Util.newGuid16StrID();
			oArr.add(strKey);
		}
		
		strRet = ConvertUtil.toString(oArr, MDClient.decodeString(""));
		
		return strRet;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String StrToHexStr(String strValue){
		return ConvertUtil.stringToHexString(strValue);
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String XMLToStr(String strValue){
		return ConvertUtil.XMLStringToString(strValue);
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String StrToXML(String strValue){
		return ConvertUtil.StringToXMLString(strValue);
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String StrToBase64(String strValue){
		return ConvertUtil.stringToBase64(strValue);
	}
	
	/**
	 * Each of the 20 lines pairs a new triple-DES key with a new IV, generated separately and
	 * placed into a line pattern.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String BuildDES3KeyIV(){
		String strRet;
		StringCollection oArr = new StringCollection();
		
		for(int i = 0; i < 20; i++){
			String strKey = EncryptUtil.generateDES3KeyString();
			String strIV = EncryptUtil.generateDES3IVString();
			String strLine = StringUtil.format(MDClient.decodeString(""), strKey, strIV);
			oArr.add(strLine);
		}
		
		strRet = ConvertUtil.toString(oArr, EntityBase.decodeString(""));
		
		return strRet;
	}
	
	/**
	 * Reads each GUID string two characters at a time, so a string of even length n gives n/2
	 * literals. For example, a string starting 3fa8 gives literals built from 3f and a8, each with
	 * a prefix. j also moves forward inside the loop.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String BuildGUIDHex(){
		String strRet;
		StringCollection oArr = new StringCollection();
		
		for(int i = 0; i < 20; i++){
			String strKey = Util.newGuid32StrID();
			
			// format the GUID as a list of byte literals, two hex digits each
			strRet = "";
			for(int j = 0; j < strKey.length(); j++){
				// The separator goes before every literal except the first.
				if(j != 0) strRet += EntityBase.decodeString("");
				strRet += MDClient.decodeString("") + strKey.charAt(j) + strKey.charAt(j + 1);
				j++;
			}
			oArr.add(strRet);
		}
		
		strRet = ConvertUtil.toString(oArr, EntityBase.decodeString(""));
		
		return strRet;
	}
	
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String Base64ToStr(String strValue){
		return ConvertUtil.base64ToString(strValue);
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String HexStrToStr(String strValue){
		return ConvertUtil.hexStringToString(strValue);
	}
	
	/**
	 * Same as Build16GUID, but each identifier comes from Util.newGuid32StrID.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String BuildGUID(){
		String strRet;
		StringCollection oArr = new StringCollection();
		
		for(int i = 0; i < 20; i++){
			String strKey = Util.newGuid32StrID();
			oArr.add(strKey);
		}
		
		strRet = ConvertUtil.toString(oArr, MDClient.decodeString(""));
		
		return strRet;
	}
}
