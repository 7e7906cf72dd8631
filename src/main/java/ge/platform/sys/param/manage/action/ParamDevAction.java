/*
 * Exposes admin operations over the shared parameter configuration: add or replace a parameter,
 * delete one, move one up or down, and read them. Each mutating method first checks
 * PlatUtil.isPAdmin, changes the ParamInfoColl held by the config, and then saves the whole
 * config. The add/replace and delete methods refresh the parameter cache when the save succeeds;
 * the move method does not. The read methods fetch the config and look up parameters by id.
 */
package ge.platform.sys.param.manage.action;

import ge.platform.PlatUtil;
import ge.platform.metadata.manage.action.MDPrint1;
import ge.platform.metadata.modules.dataio.action.ExportDataAction;
import ge.platform.sys.param.config.ParamConfig;
import ge.platform.sys.param.config.ParamInfo;
import ge.platform.sys.param.config.ParamInfoColl;

import xos.JsonUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;

/**
 * 参数
 * 
 */
@ExportClass(copyrightState = ExportClass.CopyrightStateRequirement.ValidCopyright,moduleID="ParamDevAction")
public class ParamDevAction{
    private final String strDefault;

    /**
     * 设置参数
     * @param strParamID 参数ID
     * @param strVal ParamInfo类型的序列化字串
     * @param strState 新增或更新参数的状态
     */
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
	public XOSBResult SetParam(String strParamID, String strVal, String strState) {
    	XOSBResult xRet = new XOSBResult();
    	if (PlatUtil.isPAdmin()) {// 管理员权限
    		ParamConfig config = PlatUtil.ParamUtil().getParamConfig();
    		ParamInfoColl params = config.getParams();
    		
    		// strVal is parsed into a ParamInfo before the state is checked, so both the add and
    		// the update branch use the same submitted object.
    		ParamInfo objParam = (ParamInfo) JsonUtil.jsonToObject(strVal, ParamInfo.class);
    		// strState selects the branch: adding refuses an id already present in the config,
    		// while updating replaces the existing item in place, so its position is kept.
    		if (strState != null && strState.equals(MDPrint1.getKey(""))) {//新增参数
    			String strPID = objParam.getParamId();
    			if(config.getParam(strPID) != null) {// 同名称参数不能重复添加
    				xRet.bResult = false;
    				xRet.strError = "";
    				return xRet;
    			}
    			params.add(objParam);
    		} else if (strState.equals(ExportDataAction.getKey(""))) {//更新参数
    			// If no parameter has strParamID, indexOf gives -1 and set leaves the list
    			// unchanged, yet the config is still saved below.
    			ParamInfo objServer = config.getParam(strParamID);
    			int index = params.indexOf(objServer);
    			params.set(index, objParam);
    		}
    		xRet.bResult = PlatUtil.ParamUtil().saveParamConfig(config);
    		if (xRet.bResult) {
    			PlatUtil.ParamUtil().refreshCache();// 刷新缓存
    			
    			// The reply is the submitted JSON with one attribute set to strParamID, not a
    			// re-serialization of the stored object.
    			JsonValue jVal = JsonUtil.objToJsonValue(strVal);
    			jVal.setAttrValue(MDPrint1.getKey(""), strParamID);
    			xRet.oResult = jVal;
    		}
    	} else {
    		xRet.strError = "";
    	}
    	return xRet;
    }
	
	/**
	 * 根据参数ID删除参数
	 * @param strParamID 参数ID
	 */
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
	public XOSBResult DeleteParam(String strParamID){
		XOSBResult xRet = new XOSBResult();
		if(PlatUtil.isPAdmin()){// 管理员权限
			ParamConfig config = PlatUtil.ParamUtil().getParamConfig();
			ParamInfoColl params = config.getParams();
			// A blank or unknown id skips both the removal and the save, so the cache is not
			// refreshed.
			if (strParamID != null && strParamID.trim().length() > 0) {
				ParamInfo objTemp = config.getParam(strParamID);
				if (objTemp != null) {
					params.removeByKey(strParamID);
					xRet.bResult = PlatUtil.ParamUtil().saveParamConfig(config);
				}
			}
		    if(xRet.bResult){// 刷新缓存
				PlatUtil.ParamUtil().refreshCache();
			}
		} else {
			xRet.strError = "";
		}
		return xRet;
	}
	
	/**
	 * 把参数上移或者下移
	 * 
	 * @param strParamID 参数ID
	 * @param bUp 是否上移
	 * @return 移动结果
	 */
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
	public XOSBResult UpDownParam(String strParamID, boolean bUp) {
		XOSBResult xRet = new XOSBResult();
		if (PlatUtil.isPAdmin()) {// 管理员权限
			ParamConfig config = PlatUtil.ParamUtil().getParamConfig();
			ParamInfo paramInfo = config.getParam(strParamID);
			
			ParamInfoColl oParamInfoColl = config.getParams();
			int iPos = oParamInfoColl.indexOf(paramInfo);
			// An unknown id makes iPos -1, so nothing moves and nothing is saved.
			if (iPos != -1) {// 找到参数
				boolean bMove = false;
				
				if (bUp) {// 上移
					iPos--;
					if (iPos >= 0) {
						// 可以上移
						bMove = true;
					}
				} else {// 下移
					iPos++;
					if (iPos < oParamInfoColl.size()) {
						bMove = true;
					}
				}
				
				// Removing before inserting keeps iPos right. With four items, moving the one at 1
				// down removes it, leaving three, then inserts it at 2, its new place. Moving up
				// from 2 removes it and inserts it at 1.
				if (bMove) {// 可以移动
					oParamInfoColl.removeByKey(strParamID);
					oParamInfoColl.add(iPos, paramInfo);
					xRet.bResult = PlatUtil.ParamUtil().saveParamConfig(config);
				} else {
					// At either end the request still succeeds without a change or a save; for
					// example, moving the last of four items down gives iPos 4.
					xRet.bResult = true;// 虽然最终没移动，但是也算OK吧
				}
			}
		} else {
			xRet.strError = "";
		}
		return xRet;
	}
	
	/**
	 * 获取所有的参数项
	 * 
	 * @return 所有的参数项
	 */
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
	public JsonArray GetParamItems() {
    	JsonArray jArr=new JsonArray();
    	ParamConfig config = PlatUtil.ParamUtil().getParamConfig();
		if (config != null) {
			// The whole config is serialized and only its array attribute under the
			// ExportDataAction key is returned; anything else yields an empty array.
			JsonValue jVal=JsonUtil.objToJsonValue(config);
			if(jVal!=null && !jVal.isNull()) {
				jVal=jVal.getAttrValue(ExportDataAction.getKey(""), null);
				if(jVal != null && jVal.isArray()) {
					jArr=jVal.getValToArray();
				}
			}
		}
		return jArr;
	}
	
	/**
	 * 根据参数ID获取对应的参数
	 * @param strParamID 参数ID
	 */
    @ExportMethod(rightState=ExportMethod.RightStateRequirement.Login)
	public XOSBResult GetParamByID(String strParamID) {
    	XOSBResult xRet = new XOSBResult();
    	// When the parameter is found, bResult is true and oResult holds the ParamInfo; otherwise
    	// the result is returned as constructed.
    	ParamInfo objResult = findParam(strParamID);
    	if(objResult != null){
    		xRet.bResult = true;
    		xRet.oResult = objResult;
    	}
    	return xRet;
    }

    public ParamDevAction() {
    	strDefault = "";
    }
    
    // Support Function
    /**
     * 根据ParamID查找对象
     * @param strParamID
     */
    private ParamInfo findParam(String strParamID){
    	ParamConfig config = PlatUtil.ParamUtil().getParamConfig();
    	return config.getParam(strParamID);
    }
}
