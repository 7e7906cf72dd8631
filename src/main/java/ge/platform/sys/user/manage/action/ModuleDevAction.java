/*
 * Backs a module-management tree by reading the user ModuleConfig (systems, modules, ent modules
 * and business instances), turning it into JSON tree nodes, and editing that same config. The read
 * paths GetModuleItems and loadEntItems pick one system's node list, either its root list or one
 * node's children. They hand it to fillModuleItems or fillEntItems, which rewrite each node's
 * attributes in place, drop filtered nodes and, when loadChildren is set, recurse and append
 * instance nodes. The boolean fields are shared instance state: GetModuleAllItems sets them and
 * then calls GetModuleItems, and they stay set on this instance for later calls. Write methods
 * check PlatUtil.isPAdmin and validate their arguments, then change a collection held by the
 * config, call saveModuleConfig, and call refreshCache only after a save that reports success.
 */
package ge.platform.sys.user.manage.action;

import ge.platform.ActionBase;
import ge.platform.PlatUtil;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;
import ge.platform.sys.user.config.EntModuleInfo;
import ge.platform.sys.user.config.EntModuleInfoColl;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;
import ge.platform.sys.user.config.ModuleInfoColl;
import ge.platform.sys.user.config.SystemInfo;
import ge.platform.sys.user.config.SystemInfoColl;
import ge.platform.sys.user.config.instance.InstanceConfig;
import ge.platform.sys.user.config.instance.InstanceInfo;
import ge.platform.sys.user.config.instance.InstanceInfoColl;

import xos.JsonUtil;
import xos.StringUtil;
import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.domain.Domain;
import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XOSBResult;

/**
 * Every method is exported with the Guest right state, so no admin gate sits at export level. Each
 * write or admin read calls PlatUtil.isPAdmin itself and sets strError when that check fails.
 */
@ExportClass(copyrightState= ExportClass.CopyrightStateRequirement.None, moduleID = "ModuleDevAction")
public class ModuleDevAction 
{
	/**
	 * These URL fields are computed once, when the object is built, through
	 * Domain.addSiteURLToFileName. getModuleTypeFileUrl chooses among the first three by module
	 * type, and instanceFileUrl is used only for instance nodes.
	 */
	private final String secondTypeFileUrl = Domain.addSiteURLToFileName(ActionBase.decodeString(""));
	private final String firstTypeFileUrl = Domain.addSiteURLToFileName(ImportDataAction.decodeString(""));
	private final String thirdTypeFileUrl = Domain.addSiteURLToFileName(ActionBase.decodeString(""));
	private final String instanceFileUrl = Domain.addSiteURLToFileName(ImportDataAction.decodeString(""));
	
	/**
	 * emptyStr is the fallback passed to getAttrValue throughout, so a missing attribute reads as
	 * this value instead of null.
	 */
	private final String defaultStr = "";
	private final String emptyStr = "";
	/**
	 * While false, the fill methods return one level only. GetModuleAllItems forces it true, and
	 * then fillEntItems, fillModuleItems and addInstanceItems recurse.
	 */
	private boolean loadChildren = false;
	/**
	 * Written into the expand attribute of every node that has children. GetModuleAllItems sets it
	 * to false so full trees come back collapsed.
	 */
	private boolean expandDefault = true;
	/**
	 * Consulted only inside fillModuleItems' loadChildren branch, so instances are never added to
	 * a one-level result.
	 */
	private boolean loadInstances = false;
	/**
	 * Two filters set by GetModuleAllItems and read only by fillModuleItems. removeDefaultModules
	 * removes matching modules when it is false, not when it is true.
	 */
	private boolean filterEmptyModules = false;
	private boolean removeDefaultModules = true;
	
	/*初始化子节点的属性*/
	private JsonArray fillEntItems(JsonArray jArr, ModuleConfig moduleCfg, String strSysId, boolean bIsOnlyLoadExtAttr){
		// The loop runs from the last index down to 0 so that jArr.remove(nRCnt) only shifts
		// positions already visited. For example, with three items, removing index 2 leaves
		// indices 1 and 0 pointing at the same items.
		for(int nRCnt = jArr.size()-1; nRCnt >= 0; nRCnt--){
			JsonValue jItem = jArr.get(nRCnt);
			if(jItem != null){
				//是否只加载拓展属性实体模块
				String strId = jItem.getAttrValue(ImportDataAction.decodeString(""), emptyStr).getValToString();
				String strType = jItem.getAttrValue(ActionBase.decodeString(""), emptyStr).getValToString();
				String strText = jItem.getAttrValue(ImportDataAction.decodeString(""), emptyStr).getValToString();
				int nHasPermission = jItem.getAttrValue(ActionBase.decodeString(""), false).getValToBool() ? 1 : 0;
				// Only in ext-attr mode is an item removed here, and only when its type differs
				// from the compared literal and its permission flag is false.
				if(!strType.equals("") && bIsOnlyLoadExtAttr && nHasPermission == 0){
					jArr.remove(nRCnt);
				}
				
				//为实体模块信息设置其响应字段值
				jItem.setAttrValue(ImportDataAction.decodeString(""), strId);
				jItem.setAttrValue(ActionBase.decodeString(""), strText);
				jItem.setAttrValue(ImportDataAction.decodeString(""), strText);
				jItem.setAttrValue(ActionBase.decodeString(""), ImportDataAction.decodeString(""));
				jItem.setAttrValue(ActionBase.decodeString(""), strType);
				jItem.setAttrValue(ImportDataAction.decodeString(""), nHasPermission != 0 ? true : false);
				// Each of these three lines copies an existing attribute of jItem under a second
				// key, using getAttrValue's fallback when the source is absent.
				jItem.setAttrValue(ActionBase.decodeString(""),jItem.getAttrValue(ImportDataAction.decodeString(""), ""));
				jItem.setAttrValue(ActionBase.decodeString(""),jItem.getAttrValue(ImportDataAction.decodeString(""), ""));
				jItem.setAttrValue(ActionBase.decodeString(""),jItem.getAttrValue(ImportDataAction.decodeString(""), ""));
				jItem.setAttrValue(ActionBase.decodeString(""),strId);
				jItem.setAttrValue(ImportDataAction.decodeString(""),strText);
				
				// Looks the ent module up in the config by id to learn whether it has children.
				// This expects getSystem(strSysId) and getEntModule(strId) to resolve for every
				// item in the array.
				boolean bHasChildren = moduleCfg.getSystem(strSysId).getEntModule(strId).getChilds().size() > 0;
				// An item keeps its own URL if it has one. Only a childless item without a URL
				// gets the type-based default, and if that default is empty as well, the URL
				// attributes are left untouched.
				String strFileUrl = jItem.getAttrValue(ActionBase.decodeString(""), emptyStr).getValToString();
				if(StringUtil.isEmpty(strFileUrl) && !bHasChildren){
					strFileUrl = getModuleTypeFileUrl(strType);
				}
				if(!StringUtil.isEmpty(strFileUrl)){
					jItem.setAttrValue(ImportDataAction.decodeString(""),strFileUrl);
					jItem.setAttrValue(ActionBase.decodeString(""),strFileUrl);
				}
				
				//如果有子节点
				JsonValue jSubs = jItem.getAttrValue(ImportDataAction.decodeString(""), "");
				if(jSubs != null && jSubs.isArray() && jSubs.getValToArray().size() > 0){
					jItem.setAttrValue(ActionBase.decodeString(""), true);
					jItem.setAttrValue(ImportDataAction.decodeString(""), expandDefault);
				}
				
				/*加载所有子节点*/
				if(loadChildren){
					JsonArray subChilds = new JsonArray();
					if(jSubs != null && jSubs.isArray() && jSubs.getValToArray().size() > 0){
						subChilds = fillEntItems(jSubs.getValToArray(), moduleCfg, strSysId, bIsOnlyLoadExtAttr);
					}
					
					//让jItem具有孩子属性
					jItem.setAttrValue(ActionBase.decodeString(""), subChilds);						
					
					/*如果孩子为空并且类型匹配，则删除*/
					if(subChilds.size() == 0 && strType.equals("")){
						jArr.remove(nRCnt);
					}
				}
			}
		}
		return jArr;
	}
	
	/*是否只加载拓展属性实体模块*/
	private JsonArray loadEntItems(String strSysID, String strNodeID, boolean bIsOnlyLoadExtAttr){
		JsonArray jRs = new JsonArray();
		if(!StringUtil.isEmpty(strSysID) && !StringUtil.isEmpty(strNodeID)){
			JsonArray jArr = new JsonArray();
			ModuleConfig ret = PlatUtil.UserUtil().getModuleConfig();
			
			//取被点击系统的模块信息
			if(ret != null){
				SystemInfo sysInfo = ret.getSystem(strSysID);
				
				if(sysInfo != null){
					// The system is serialised with toJsonValue and its child array is read from
					// that JSON. The fill step therefore edits the serialised copy rather than the
					// SystemInfo objects.
					JsonValue jObj = sysInfo.toJsonValue();
					if(jObj == null || jObj.isNull())
						return jRs;
						
					jObj = jObj.getAttrValue(ImportDataAction.decodeString(""), null);
					
					if(jObj != null && jObj.isArray() ){
						JsonArray jAllSubs = jObj.getValToArray();
						
						//取子节点信息
						if(strNodeID != null){
							// A strNodeID equal to the root marker returns the system's top-level
							// ent list. Any other id returns that ent module's children, which
							// requires getEntModule(strNodeID) to find it.
							if(strNodeID.equals(ActionBase.decodeString(""))){
								jRs = fillEntItems(jAllSubs, ret, strSysID, bIsOnlyLoadExtAttr);
							}else{
								jObj = sysInfo.getEntModule(strNodeID).getChilds().toJsonValue();
								JsonArray jSubAllSub = jObj.getValToArray();
								jRs = fillEntItems(jSubAllSub, ret, strSysID, bIsOnlyLoadExtAttr);
							}
						}
					}
				}
			}
		}
		
		return jRs;
	}
 	
	/*初始化子节点的属性*/
	private JsonArray fillModuleItems(JsonArray jArr, ModuleConfig moduleCfg, String strSysId){
		for(int nRCnt = jArr.size()-1; nRCnt >= 0; nRCnt--){
			JsonValue jItem = jArr.get(nRCnt);
			if(jItem != null){
				String strId = jItem.getAttrValue(ActionBase.decodeString(""), emptyStr).getValToString();
				String strType = jItem.getAttrValue(ImportDataAction.decodeString(""), emptyStr).getValToString();
				String strText = jItem.getAttrValue(ActionBase.decodeString(""), emptyStr).getValToString();
				String strPermissionType = jItem.getAttrValue(ImportDataAction.decodeString(""), emptyStr).getValToString();
				
				//判断选项是否过滤空模块，即：也就是是否过滤掉用户无权访问的模块
				if(filterEmptyModules && strPermissionType.equals("") && 
						!hasPermission(moduleCfg.getSystem(strSysId).getModule(strId).getChilds())){
					jArr.remove(nRCnt);
				}else if(!removeDefaultModules && strPermissionType.equals(ActionBase.decodeString(""))){
					jArr.remove(nRCnt);
				}else{
					//设置响应字段值
					jItem.setAttrValue(ImportDataAction.decodeString(""), strId);
					jItem.setAttrValue(ActionBase.decodeString(""), strText);
					jItem.setAttrValue(ImportDataAction.decodeString(""), strText);
					jItem.setAttrValue(ActionBase.decodeString(""), ImportDataAction.decodeString(""));
					jItem.setAttrValue(ActionBase.decodeString(""), strType);
					jItem.setAttrValue(ImportDataAction.decodeString(""), strPermissionType);
					
					jItem.setAttrValue(ActionBase.decodeString(""),jItem.getAttrValue(ImportDataAction.decodeString(""), ""));
					jItem.setAttrValue(ActionBase.decodeString(""),jItem.getAttrValue(ImportDataAction.decodeString(""), ""));
					jItem.setAttrValue(ActionBase.decodeString(""),jItem.getAttrValue(ImportDataAction.decodeString(""), ""));
					jItem.setAttrValue(ActionBase.decodeString(""),strId);
					jItem.setAttrValue(ImportDataAction.decodeString(""),strText);
					// Clears one attribute to null and another to emptyStr so that no stale value
					// from the source JSON reaches the client.
					jItem.setAttrValue(ActionBase.decodeString(""), null);
					jItem.setAttrValue(ImportDataAction.decodeString(""), emptyStr);
					// Stores as a boolean whether the configured module type equals the compared
					// literal. The type comes from moduleCfg, not from the item's JSON.
					boolean bTypeMatched = moduleCfg.getSystem(strSysId).getModule(strId).getModuleType().equals(ImportDataAction.decodeString(""));
					jItem.setAttrValue(ActionBase.decodeString(""), bTypeMatched);
					// One specific module id receives an extra flag set to true.
					if(strId.equals(ActionBase.decodeString(""))){
						jItem.setAttrValue(ImportDataAction.decodeString(""), true);
					}
					
					// Same rule as in fillEntItems: a type-based URL is used only for a childless
					// module with no URL of its own.
					boolean bHasChildren = moduleCfg.getSystem(strSysId).getModule(strId).getChilds().size() > 0;
					String strFileUrl = jItem.getAttrValue(ActionBase.decodeString(""), emptyStr).getValToString();
					if(StringUtil.isEmpty(strFileUrl) && !bHasChildren){
						strFileUrl = getModuleTypeFileUrl(strType);
					}
					if(!StringUtil.isEmpty(strFileUrl)){
						jItem.setAttrValue(ImportDataAction.decodeString(""),strFileUrl);
						jItem.setAttrValue(ActionBase.decodeString(""),strFileUrl);
					}
					
					//如果有子节点
					JsonValue jSubs = jItem.getAttrValue(ImportDataAction.decodeString(""), "");
					if(jSubs != null && jSubs.isArray() && jSubs.getValToArray().size() > 0){
						jItem.setAttrValue(ActionBase.decodeString(""), true);
						jItem.setAttrValue(ImportDataAction.decodeString(""), expandDefault);
					}
					
					//加载所有子节点
					if(loadChildren){
						JsonArray subChilds = new JsonArray();
						
						if(jSubs != null && jSubs.isArray() && jSubs.getValToArray().size() > 0){
							subChilds = fillModuleItems(jSubs.getValToArray(), moduleCfg, strSysId);
						}
						
						//如果需要加载业务实例
						if(loadInstances){
							InstanceConfig instConfig = PlatUtil.UserUtil().findModuleInfo(strSysId, strId).getInstanceConfig();
							if(instConfig != null)
								subChilds = addInstanceItems(strId, strText, subChilds, instConfig.getInsts());
						}
						//让jItem具有孩子属性
						jItem.setAttrValue(ActionBase.decodeString(""), subChilds);	
						
						//如果孩子为空并且类型匹配，则删除
						if(subChilds.size() == 0 && strType.equals("")){
							jArr.remove(nRCnt);
						}
					}
				}
			}
		}
		return jArr;
	}
	
	/*将模块列表转换为树节点值*/
	private JsonValue toModuleValues(JsonArray jArr){
		JsonValue jRs = new JsonValue();
		
		//mapping
		for(int i = 0;i < jArr.size();i++){
			JsonValue jItem = jArr.get(i);
			JsonValue jNew = new JsonValue();
			
			if(jItem != null){
				String strId = jItem.getAttrValue(ImportDataAction.decodeString(""), emptyStr).getValToString();
				String strType = jItem.getAttrValue(ActionBase.decodeString(""), emptyStr).getValToString();
				String strPerm = jItem.getAttrValue(ImportDataAction.decodeString(""), emptyStr).getValToString();
				
				jNew.setAttrValue(ActionBase.decodeString(""), strId);
				jNew.setAttrValue(ImportDataAction.decodeString(""), strPerm);
				jNew.setAttrValue(ActionBase.decodeString(""), strPerm);
				jNew.setAttrValue(ImportDataAction.decodeString(""), jItem);
				jNew.setAttrValue(ActionBase.decodeString(""), ImportDataAction.decodeString(""));
				jNew.setAttrValue(ActionBase.decodeString(""), strType);
				
				// Unlike the fill methods, this always derives the URL from the type and ignores
				// any URL on the item.
				String strFileUrl = getModuleTypeFileUrl(strType);
				if(!StringUtil.isEmpty(strFileUrl)){
					jNew.setAttrValue(ImportDataAction.decodeString(""),strFileUrl);
					jNew.setAttrValue(ActionBase.decodeString(""),strFileUrl);
				}
				
				//如果有子节点，加载其子节点
				JsonValue jSubs = jItem.getAttrValue(ImportDataAction.decodeString(""), "");
				// Recursion here does not depend on loadChildren: every non-empty child array is
				// converted. Leaves are explicitly flagged false.
				if(jSubs != null && jSubs.isArray() && jSubs.getValToArray().size() > 0){
					jNew.setAttrValue(ActionBase.decodeString(""), true);
					jNew.setAttrValue(ImportDataAction.decodeString(""), expandDefault);
					
					JsonValue subChilds = toModuleValues(jSubs.getValToArray()); 
					jNew.setAttrValue(ActionBase.decodeString(""), subChilds);
				}else{
					jNew.setAttrValue(ImportDataAction.decodeString(""), false);
				}
			}
			
			jRs.appendArrItem(jNew);
		}
		
		return jRs;
	}
	
	/**
	 * Returns false for a null or empty collection. Otherwise it scans in order and stops at the
	 * first module that leaves hasPermission true, so one granting module anywhere is enough.
	 */
	private boolean hasPermission(ModuleInfoColl moduleColl){
		boolean hasPermission = false;
		if(moduleColl != null){
			for(int i = 0;i < moduleColl.size();i++){
				ModuleInfo mdl = moduleColl.get(i);
				// Permission types are lower-cased before comparison, so differences in case in
				// the config do not change the result.
				String strPermissionType = mdl.getPermissionType().toLowerCase();
				
				//校验其子节点权限
				if(mdl.getModuleType().equals("")){
					hasPermission = hasPermission(mdl.getChilds());
				}
				
				if(strPermissionType.equals(ActionBase.decodeString(""))){
					//如果是拥有权限的，则直接返回为真
					hasPermission = true;
				}else if(strPermissionType.equals(ImportDataAction.decodeString(""))){
					//同上
					hasPermission = true;
				}else if(strPermissionType.equals(ActionBase.decodeString(""))){
					hasPermission = false;
				}else if(strPermissionType.equals(ImportDataAction.decodeString("")) || strPermissionType.equals(ActionBase.decodeString(""))){
					//结果保持不变
				}
				
				// Example: for [M1 with no granting child and a neutral type, M2 with a granting
				// type], M1 leaves the value false and the scan continues, then M2 sets it true
				// and the loop stops.
				if(hasPermission)
					break;
			}
		}
		return hasPermission;
	}
	
	/*模块树*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetModuleItems(String strSysID, String strNodeID){
		JsonArray jRs = new JsonArray();
		
		if(!StringUtil.isEmpty(strSysID) && !StringUtil.isEmpty(strNodeID)){
			JsonArray jArr = new JsonArray();
			
			ModuleConfig ret = PlatUtil.UserUtil().getModuleConfig();
			
			//取被点击系统的模块信息
			if(ret != null){
				SystemInfo sysInfo = ret.getSystem(strSysID);
				
				if(sysInfo != null){
					JsonValue jObj = sysInfo.toJsonValue();
					if(jObj == null || jObj.isNull())
						return jRs;
						
					jObj = jObj.getAttrValue(ImportDataAction.decodeString(""), null);
					
					if(jObj != null && jObj.isArray() ){
						JsonArray jAllSubs = jObj.getValToArray();
						
						//取子节点信息
						if(strNodeID != null){
							if(strNodeID.equals(ActionBase.decodeString(""))){
								jRs = fillModuleItems(jAllSubs, ret, strSysID);
							}else{
								// Any non-root strNodeID must name an existing module, because
								// getModule's result is dereferenced straight away.
								jObj = sysInfo.getModule(strNodeID).getChilds().toJsonValue();
								JsonArray jSubAllSub = jObj.getValToArray();
								jRs = fillModuleItems(jSubAllSub, ret, strSysID);
							}
						}
					}
				}
			}
		}
		
		return jRs;
	}
	
	/**
	 * Appends one node per non-null InstanceInfo to jArr and returns the same array. A null or
	 * empty collection returns jArr untouched.
	 */
	private JsonArray addInstanceItems(String strModuleId, String strModuleName, JsonArray jArr, InstanceInfoColl oColl){
		if(oColl == null || oColl.size() <= 0)
			return jArr;
		
		for(int nRCnt = 0; nRCnt < oColl.size(); nRCnt++){
			InstanceInfo inst = oColl.get(nRCnt);
			if(inst == null)
				continue;
			
			JsonValue jtmp = new JsonValue();
			jtmp.setAttrValue(ImportDataAction.decodeString(""),inst.getInstId());
			jtmp.setAttrValue(ActionBase.decodeString(""),inst.getInstName());
			jtmp.setAttrValue(ImportDataAction.decodeString(""),inst.getInstName());
			jtmp.setAttrValue(ActionBase.decodeString(""),ImportDataAction.decodeString(""));
			jtmp.setAttrValue(ActionBase.decodeString(""),ImportDataAction.decodeString(""));
			jtmp.setAttrValue(ActionBase.decodeString(""),"");
			jtmp.setAttrValue(ImportDataAction.decodeString(""),"");
			jtmp.setAttrValue(ActionBase.decodeString(""),"");
			jtmp.setAttrValue(ImportDataAction.decodeString(""),"");
			// Each instance node also carries its owning module's id and name, so a client can
			// tell which module an instance belongs to without walking up the tree.
			jtmp.setAttrValue(ActionBase.decodeString(""),strModuleId);
			jtmp.setAttrValue(ImportDataAction.decodeString(""),strModuleName);
			jtmp.setAttrValue(ActionBase.decodeString(""),inst.getInstId());
			jtmp.setAttrValue(ImportDataAction.decodeString(""),inst.getInstName());
			jtmp.setAttrValue(ActionBase.decodeString(""),false);
			jtmp.setAttrValue(ImportDataAction.decodeString(""), instanceFileUrl);
			jtmp.setAttrValue(ActionBase.decodeString(""),instanceFileUrl);
			
			//添加子节点
			if(loadChildren && inst.getChilds() != null && inst.getChilds().size() > 0){
				JsonArray subChilds = new JsonArray(); 
				subChilds = addInstanceItems(strModuleId, strModuleName, subChilds, inst.getChilds());
				jtmp.setAttrValue(ImportDataAction.decodeString(""), subChilds);
			}
			
			jArr.add(jtmp);
		}
		
		return jArr;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonValue GetOnlyModuleItems(String strSysId){
		JsonValue ret = null;
		ModuleConfig moduleConfig = PlatUtil.UserUtil().getModuleConfig();
		if(moduleConfig != null){
			SystemInfo sysInfo = moduleConfig.getSystem(strSysId);
			
			if(sysInfo != null){
				// The removal below acts on the collection returned by clone(), not on the
				// collection returned by sysInfo.getModules().
				ModuleInfoColl moduleInfoColl = sysInfo.getModules().clone();
				ModuleInfo removedModule = moduleInfoColl.get(ActionBase.decodeString(""));
				if(moduleInfoColl != null){
					//从列表中移除该模块节点
					moduleInfoColl.remove(removedModule);
					
					JsonValue jValues = moduleInfoColl.toJsonValue();
					if(jValues != null && jValues.isArray()){
						ret = toModuleValues(jValues.getValToArray());
					}
				}
				
			}
		}
		
		return ret;
	}
	
	/*通用模块树*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetModuleAllItems(String strSysID, String strNodeID, boolean loadChildren, boolean loadInstances, boolean filterEmptyModules, boolean removeDefaultModules){
		//加载所有孩子文件夹及模块
		this.loadChildren = true;
		
		//默认收拢
		this.expandDefault = false;
		
		//是否加载业务模块实例
		this.loadInstances = loadInstances;
		
		//判断选项是否过滤空模块，即：
		//也就是是否过滤掉用户无权访问的模块
		this.filterEmptyModules = filterEmptyModules;
		
		//为假时移除指定权限类型的模块
		this.removeDefaultModules = removeDefaultModules;
		
		return GetModuleItems(strSysID, strNodeID);
	}
	
	/*ent级树*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetEntModuleItems(String strSysID, String strNodeID){
		// Ent tree with no ext-attr filter: every ent node is returned.
		return loadEntItems(strSysID, strNodeID, false);
	}
	
	/*拓展属性ent级树*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public JsonArray GetExtAttrEntModuleArr(String strSysID, String strNodeID){
		// Ent tree in ext-attr mode: fillEntItems drops unpermitted non-matching nodes and,
		// through the cascade, any emptied branches.
		return loadEntItems(strSysID, strNodeID, true);
	}
	
	/*系统信息*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetSysInfoById(String strId){
		XOSBResult ret = new XOSBResult();
		
		if(PlatUtil.isPAdmin()){
			if(!StringUtil.isEmpty(strId)){
				SystemInfo sysInfo = PlatUtil.UserUtil().getModuleConfig().getSystem(strId);
				if(sysInfo != null){
					ret.oResult = sysInfo;
					ret.bResult = true;
				}
			}else{
				ret.strError = "";
			}
		}else{
			ret.strError = "";
		}
		
		return ret;
	}
	
	/*ent级节点操作*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult SetEntModule(String strSysID, String strOldID, String strParentID, String strVal, String strState){
		XOSBResult ret = new XOSBResult();
		
		//判断用户是否是管理员
		if(PlatUtil.isPAdmin()){
			//系统，父节点，状态有误则返回
			if(StringUtil.isEmpty(strSysID) || StringUtil.isEmpty(strParentID) || StringUtil.isEmpty(strState)){
				ret.strError = "";
				return ret;
			}
			
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			SystemInfo sysInfo = moduleCfg.getSystem(strSysID);
			// The target list defaults to the system's top-level ent list. It is replaced by the
			// parent's children only when strParentID names an existing ent module, so an unknown
			// parent id adds at the top level.
			EntModuleInfoColl oChilds = moduleCfg.getEntModules(strSysID);
			if(sysInfo != null){
				EntModuleInfo newModule = null;
				Object obj = JsonUtil.jsonToObject(strVal, EntModuleInfo.class);
				if(obj != null){
					newModule = (EntModuleInfo)obj;
				}
				
				if(newModule != null){
					EntModuleInfo  parent = sysInfo.getEntModule(strParentID);
					if(parent != null){
						oChilds = parent.getChilds();
					}
					
					//校验存在性
					ret = checkEntModuleInfo(ret, strSysID, strState, strOldID, newModule);						
					if(ret.bResult){
						boolean bRun = false;
														
						if(strState.equals(ActionBase.decodeString(""))){
							oChilds.add(newModule);
							bRun = true;
						}else if(strState.equals(ImportDataAction.decodeString(""))){
							// An update is applied in the old module's own sibling list, found
							// through getParentInfo. strParentID is not used to move the node.
							EntModuleInfo oldModule = sysInfo.getEntModule(strOldID);
							EntModuleInfo oldParent = oldModule.getParentInfo();
							
							EntModuleInfoColl temp = null;
							if(oldParent == null){
								temp = sysInfo.getEnts();
							}else{
								temp = oldParent.getChilds();
							}
							
							//保留原有子节点
							newModule.setChilds(oldModule.getChilds());												
							
							// Replacing at indexOf(oldModule) keeps the node's position among its
							// siblings. The child list is carried over so that the subtree is not
							// lost.
							temp.set(temp.indexOf(oldModule), newModule);
							bRun = true;
						}
									
						if(bRun){
							// The config is saved before the response is built. The cache refresh
							// runs only after saveModuleConfig reports success.
							ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
							if(ret.bResult){
								ret.oResult = buildEntModuleValue(newModule, strOldID, strParentID, strState);
								//刷新后台缓存
								PlatUtil.UserUtil().refreshCache();
							}
						}
					}
				}else{
					ret.strError = "";
				}
			}else{
				ret.strError = "";
			}
			
		}else{
			ret.strError = "";
		}
		
		return ret;
	}
	
	/*非ent级节点上下移动*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult UpDownRecord(String strSysId,String strID,boolean bUp){
		XOSBResult ret=new XOSBResult();
		if(PlatUtil.isPAdmin()){
			if(StringUtil.isEmpty(strSysId) || StringUtil.isEmpty(strID)){
				ret.strError = "";
				return ret;
			}
			
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			ModuleInfo curModule = moduleCfg.getSystem(strSysId).getModule(strID);
			ModuleInfo parentModule = curModule != null ? curModule.getParentInfo() : null;
			
			if(curModule != null){
				ModuleInfoColl sameTypeMdls = null;
				if(parentModule == null){
					sameTypeMdls = moduleCfg.getModules(strSysId);
				}else{
					sameTypeMdls = parentModule.getChilds();
				}
				
				if(sameTypeMdls != null && sameTypeMdls.size() > 0){
					int nIndx = sameTypeMdls.indexOf(curModule);
					if(nIndx != -1){
						boolean bCanMove = false;
						if(bUp){
							// Example, siblings [A,B,C]. Moving B up targets 1-1=0, removeById
							// gives [A,C], and add(0,B) gives [B,A,C]. Moving B down targets 2,
							// removeById gives [A,C], and add(2,B) gives [A,C,B].
							nIndx = nIndx - 1;
							if(nIndx >= 0)
								bCanMove = true;
						}else{
							nIndx = nIndx + 1;
							if(nIndx < sameTypeMdls.size())
								bCanMove = true;
						}
						
						if(bCanMove){
							sameTypeMdls.removeById(strID);
							sameTypeMdls.add(nIndx, curModule);										
							
							ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
						}else{
							ret.bResult = true;
						}
					}
				}
			}					
		}else{
			ret.strError = "";
		}
		
		// Runs whenever bResult is true, including the edge case where nothing moved and nothing
		// was saved.
		if(ret.bResult){
			//刷新后台缓存
			PlatUtil.UserUtil().refreshCache();
		}
		return ret;
	}
	
	/*非ent级节点操作*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult SetModule(String strSysID, String strOldID, String strParentID, String strVal, String strState){
		XOSBResult ret = new XOSBResult();
		
		//判断用户是否是管理员
		if(PlatUtil.isPAdmin()){
			//系统，父节点，状态有误则返回
			if(StringUtil.isEmpty(strSysID) || StringUtil.isEmpty(strParentID) || StringUtil.isEmpty(strState)){
				ret.strError = "";
				return ret;
			}
			
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			SystemInfo sysInfo = moduleCfg.getSystem(strSysID);
			// Defaults to the top-level module list unless strParentID resolves to an existing
			// module.
			ModuleInfoColl oChilds = moduleCfg.getModules(strSysID);
			if(sysInfo != null){
				ModuleInfo newModule = null;
				Object obj = JsonUtil.jsonToObject(strVal, ModuleInfo.class);
				if(obj != null){
					newModule = (ModuleInfo)obj;
				}
				
				if(newModule != null){
					ModuleInfo  parent = sysInfo.getModule(strParentID);
					if(parent != null){
						oChilds = parent.getChilds();
					}
					
					//校验存在性
					ret = checkModuleInfo(ret, strSysID, strState, strOldID, newModule);						
					if(ret.bResult){
						boolean bRun = false;
														
						if(strState.equals(ActionBase.decodeString(""))){
							oChilds.add(newModule);
							bRun = true;
						}else if(strState.equals(ImportDataAction.decodeString(""))){
							ModuleInfo oldModule = sysInfo.getModule(strOldID);
							ModuleInfo oldParent = oldModule.getParentInfo();
							
							ModuleInfoColl temp = null;
							if(oldParent == null){
								temp = sysInfo.getModules();
							}else{
								temp = oldParent.getChilds();
							}
							
							//保留原有子节点
							newModule.setChilds(oldModule.getChilds());												
							
							// Keeps both the position and the child list of the replaced module.
							temp.set(temp.indexOf(oldModule), newModule);
							bRun = true;
						}
									
						if(bRun){
							ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
							if(ret.bResult){
								ret.oResult = buildModuleValue(newModule, strOldID, strParentID, strState);
								//刷新后台缓存
								PlatUtil.UserUtil().refreshCache();
							}
						}
					}
				}else{
					ret.strError = "";
				}
			}else{
				ret.strError = "";
			}
			
		}else{
			ret.strError = "";
		}
		
		return ret;
	}
	
	/*系统树上下操作*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult UpDownSysRecord(String strID,boolean bUp){
		XOSBResult ret=new XOSBResult();
		if(PlatUtil.isPAdmin()){
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			SystemInfoColl systems = moduleCfg.getSystems();
							
			SystemInfo curSys = moduleCfg.getSystem(strID);								
			if(curSys != null && systems != null && systems.size() > 0){
				int nIndx = systems.indexOf(curSys);
				if(nIndx != -1){
					boolean bCanMove = false;
					if(bUp){
						nIndx = nIndx - 1;
						if(nIndx >= 0)
							bCanMove = true;
					}else{
						nIndx = nIndx + 1;
						if(nIndx < systems.size())
							bCanMove = true;
					}
					
					if(bCanMove){
						systems.removeById(strID);
						systems.add(nIndx, curSys);										
						
						ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
					}else{
						ret.bResult = true;
					}
				}
			}						
		}else{
			ret.strError = "";
		}
		
		if(ret.bResult){
			//刷新后台缓存
			PlatUtil.UserUtil().refreshCache();
		}
		return ret;
	}
	
	/*系统树操作*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult SetSys(String strOldID, String strVal, String strState){
		XOSBResult ret = new XOSBResult();
		
		if(PlatUtil.isPAdmin()){
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			SystemInfoColl systems = moduleCfg.getSystems();
			SystemInfo info = (SystemInfo)JsonUtil.jsonToObject(strVal, SystemInfo.class);
			SystemInfo oldSys = moduleCfg.getSystem(strOldID);
			
			//校验存在性
			ret = checkSysInfo(ret, strState, oldSys, info);						
			if(ret.bResult){
				if(strState != null && strState.equals(ImportDataAction.decodeString(""))){
					systems.add(info);
				}else if(strState != null && strState.equals(ActionBase.decodeString(""))){
					systems.set(systems.indexOf(oldSys), info);
				}
							
				// The result holds the deserialised SystemInfo only when the save succeeds.
				ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
				if(ret.bResult){
					ret.oResult = info;
					
					//刷新后台缓存
					PlatUtil.UserUtil().refreshCache();
				}
			}
		}else{
			ret.strError = "";
		}
		
		return ret;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetModuleByID(String strSysID, String strModuleID){
		XOSBResult ret = new XOSBResult();
		
		if(PlatUtil.isPAdmin()){
			ModuleInfo module = PlatUtil.UserUtil().getModuleConfig().getSystem(strSysID).getModule(strModuleID);
			if(module != null){
				ret.bResult = true;
				ret.oResult = module;
			}
		}else{
			ret.strError = "";
		}
		
		return ret;
	}
	
	/**
	 * Builds the node the client inserts or updates after a save. Depending on strState, it
	 * records either the parent id or the old id, and it derives the URL from the module type.
	 */
	private JsonValue buildModuleValue(ModuleInfo oInfo, String strOldID, String strParentID, String strState){
		JsonValue json = new JsonValue();
		
		String moduleType = oInfo.getModuleType();
		String fileUrl = getModuleTypeFileUrl(moduleType);
		json.setAttrValue(ActionBase.decodeString(""), oInfo.getModuleId());
		json.setAttrValue(ImportDataAction.decodeString(""), oInfo.getModuleName());
		if(strState.equals(ActionBase.decodeString(""))){
			json.setAttrValue(ImportDataAction.decodeString(""), strParentID);
		}else if(strState.equals(ActionBase.decodeString(""))){
			json.setAttrValue(ImportDataAction.decodeString(""), strOldID);
		}
		json.setAttrValue(ActionBase.decodeString(""), ImportDataAction.decodeString(""));
		json.setAttrValue(ActionBase.decodeString(""), oInfo.getModuleType());
		json.setAttrValue(ImportDataAction.decodeString(""), fileUrl);
		json.setAttrValue(ActionBase.decodeString(""), fileUrl);
		return json;
	}
	
	/**
	 * Looks for a duplicate system id only on add, or on update when the id changes. Example:
	 * renaming s1 to s2 while s2 exists fails, but an update that keeps s1 skips the lookup and so
	 * does not collide with itself.
	 */
	private XOSBResult checkSysInfo(XOSBResult oResult, String strState, SystemInfo oOldSysInfo, SystemInfo oNewSysInfo){
		oResult.bResult = true;
		boolean bHasSysWithSameId = false;
		
		ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
		String newSysId = oNewSysInfo.getSysId();
		String oldSysId = oOldSysInfo != null ? oOldSysInfo.getSysId() : "";
		
		if((strState != null && strState.equals(ImportDataAction.decodeString("")) ) ||
			(	strState != null && strState.equals(ActionBase.decodeString("")) && !oldSysId.equals(newSysId)	)	){
			// getSystem returning non-null is taken to mean that the id is already in use.
			SystemInfo existingSys = moduleCfg.getSystem(newSysId);
			bHasSysWithSameId = (existingSys != null);
		}
		
		//判断是否已经存在一个一样Id的系统，防止重复的存在
		if(bHasSysWithSameId){
			oResult.bResult = false;
			oResult.strError = "";
		}
		return oResult;
	}
	
	/**
	 * The duplicate lookup runs for the add state or whenever the new id differs from strOldId,
	 * whatever the state. The type-change rule is checked only for an update that keeps the same
	 * id.
	 */
	private XOSBResult checkModuleInfo(XOSBResult oResult, String strSysId, String strState, String strOldId, ModuleInfo oNewModule){
		oResult.bResult = true;
		boolean bHasModuleWithSameId = false;
		
		ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
		String newModuleId = oNewModule.getModuleId();
		
		// Example: an add of m1 when m1 exists fails. An update from m1 to m2 fails only if m2
		// exists. An update that keeps m1 skips the lookup.
		if((strState != null && strState.equals(ImportDataAction.decodeString("")) ) || !newModuleId.equals(strOldId)){
			ModuleInfo existingModule = moduleCfg.getSystem(strSysId).getModule(newModuleId);			
			bHasModuleWithSameId = existingModule != null;
		}else if(strState != null && strState.equals(ActionBase.decodeString(""))){
			ModuleInfo oldModule = moduleCfg.getSystem(strSysId).getModule(strOldId);
			String moduleType = oNewModule.getModuleType();
			String moduleOldType = oldModule.getModuleType();
			ModuleInfoColl childs = oldModule.getChilds();
			if(!StringUtil.isEmpty(moduleOldType) && !StringUtil.isEmpty(moduleType) &&	//不能为空
				moduleOldType.equals("") && childs.size() > 0 && !moduleType.equals("")){	//原类型有孩子时不允许改为其他类型
				oResult.bResult = false;
				oResult.strError = "";
			}
		}
		
		//判断是否已经存在一个一样Id的模块，防止重复的存在
		if(bHasModuleWithSameId){
			oResult.bResult = false;
			oResult.strError = "";
		}
		return oResult;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult UpDownEntRecord(String strSysId,String strID,boolean bUp){
		XOSBResult ret=new XOSBResult();
		
		if(PlatUtil.isPAdmin()){
			if(StringUtil.isEmpty(strSysId) || StringUtil.isEmpty(strID)){
				ret.strError = "";
				return ret;
			}
			
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			EntModuleInfo curModule = moduleCfg.getSystem(strSysId).getEntModule(strID);
			EntModuleInfo parentModule = curModule != null ? curModule.getParentInfo() : null;
			
			if(curModule != null){
				EntModuleInfoColl sameTypeMdls = null;
				if(parentModule == null){
					sameTypeMdls = moduleCfg.getEntModules(strSysId);
				}else{
					sameTypeMdls = parentModule.getChilds();
				}
				
				if(sameTypeMdls != null && sameTypeMdls.size() > 0){
					int nIndx = sameTypeMdls.indexOf(curModule);
					if(nIndx != -1){
						boolean bCanMove = false;
						if(bUp){
							nIndx = nIndx - 1;
							if(nIndx >= 0)
								bCanMove = true;
						}else{
							nIndx = nIndx + 1;
							if(nIndx < sameTypeMdls.size())
								bCanMove = true;
						}
						
						if(bCanMove){
							sameTypeMdls.removeById(strID);
							sameTypeMdls.add(nIndx, curModule);										
							
							ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
						}else{
							ret.bResult = true;
						}
					}
				}
			}					
		}else{
			ret.strError = "";
		}
		
		if(ret.bResult){
			//刷新后台缓存
			PlatUtil.UserUtil().refreshCache();
		}
		return ret;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DeleteEntModule(String strSysId, String strModuleID){
		XOSBResult ret = new XOSBResult();
		if(StringUtil.isEmpty(strSysId) || StringUtil.isEmpty(strModuleID)){
			ret.strError = "";
			return ret;
		}
		
		if(PlatUtil.isPAdmin()){
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			EntModuleInfoColl sameTypeMdls = moduleCfg.getEntModules(strSysId);
			EntModuleInfo curModule = moduleCfg.getSystem(strSysId).getEntModule(strModuleID);
			EntModuleInfo parentModule = curModule != null ? curModule.getParentInfo() : null;
				
			if(curModule != null){						
				if(parentModule == null){
					// Removal goes by id in the system's top-level ent list, which is where a
					// module without a parent lives.
					sameTypeMdls.removeById(strModuleID);
					
					//保存配置
					ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
				}else{
					//只能删除空文件夹
					if(parentModule != null && curModule.getChilds().size() == 0){
						EntModuleInfoColl parCollMdl = parentModule.getChilds();
						parCollMdl.removeById(strModuleID);
						
						//保存配置
						ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
					}else{
						ret.strError = "";
					}
				}
			}		
			
			if(ret.bResult){
				//刷新后台缓存
				PlatUtil.UserUtil().refreshCache();
			}
		}
		else{
			ret.strError = "";
		}
		
		return ret;
	}
	
	/**
	 * Ent-module copy of checkModuleInfo, with the same duplicate-id and type-change rules applied
	 * through getEntModule.
	 */
	private XOSBResult checkEntModuleInfo(XOSBResult oResult, String strSysId, String strState, String strOldId, EntModuleInfo oNewModule){
		oResult.bResult = true;
		boolean bHasEntModuleWithSameId = false;
		
		ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
		String newModuleId = oNewModule.getModuleId();
		
		if((strState != null && strState.equals(ImportDataAction.decodeString("")) ) || !newModuleId.equals(strOldId)){
			EntModuleInfo existingEntModule = moduleCfg.getSystem(strSysId).getEntModule(newModuleId);			
			bHasEntModuleWithSameId = existingEntModule != null;
		}else if(strState != null && strState.equals(ActionBase.decodeString(""))){
			EntModuleInfo oldModule = moduleCfg.getSystem(strSysId).getEntModule(strOldId);
			String moduleType = oNewModule.getModuleType();
			String moduleOldType = oldModule.getModuleType();
			EntModuleInfoColl childs = oldModule.getChilds();
			if(!StringUtil.isEmpty(moduleOldType) && !StringUtil.isEmpty(moduleType) &&	//不能为空
				moduleOldType.equals("") && childs.size() > 0 && !moduleType.equals("")){	//原类型有孩子时不允许改为其他类型
				oResult.bResult = false;
				oResult.strError = "";
			}
		}
		
		//判断是否已经存在一个一样Id的模块，防止重复的存在
		if(bHasEntModuleWithSameId){
			oResult.bResult = false;
			oResult.strError = "";
		}
		return oResult;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DeleteSys(String strID){
		XOSBResult ret = new XOSBResult();
		
		if(PlatUtil.isPAdmin()){
			if(!StringUtil.isEmpty(strID)){
				ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
				SystemInfoColl systems = moduleCfg.getSystems();
				SystemInfo sysInfo = moduleCfg.getSystem(strID);
				if(sysInfo != null){
					if(sysInfo.getModules().size() > 1){
						ret.strError = "";
					}else{
						systems.removeById(strID);
						ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
					}
					
					if(ret.bResult){
						//刷新后台缓存
						PlatUtil.UserUtil().refreshCache();
					}
				}
			}else{
				ret.strError = "";
			}			
		}else{
			ret.strError = "";
		}
		
		return ret;
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult GetEntModuleByID(String strSysID, String strModuleID){
		XOSBResult ret = new XOSBResult();
		
		if(PlatUtil.isPAdmin()){
			EntModuleInfo module = PlatUtil.UserUtil().getModuleConfig().getSystem(strSysID).getEntModule(strModuleID);
			if(module != null){
				ret.bResult = true;
				ret.oResult = module;
			}
		}else{
			ret.strError = "";
		}
		
		return ret;
	}
	
	/**
	 * Ent counterpart of buildModuleValue. It sets the same kind of fields under its own key
	 * literals.
	 */
	private JsonValue buildEntModuleValue(EntModuleInfo oInfo, String strOldID, String strParentID, String strState){
		JsonValue json = new JsonValue();
		
		String moduleType = oInfo.getModuleType();
		String fileUrl = getModuleTypeFileUrl(moduleType);
		json.setAttrValue(ImportDataAction.decodeString(""), oInfo.getModuleId());
		json.setAttrValue(ActionBase.decodeString(""), oInfo.getModuleName());
		if(strState.equals(ImportDataAction.decodeString(""))){
			json.setAttrValue(ActionBase.decodeString(""), strParentID);
		}else if(strState.equals(ImportDataAction.decodeString(""))){
			json.setAttrValue(ActionBase.decodeString(""), strOldID);
		}
		json.setAttrValue(ImportDataAction.decodeString(""), ActionBase.decodeString(""));
		json.setAttrValue(ImportDataAction.decodeString(""), oInfo.getModuleType());
		json.setAttrValue(ActionBase.decodeString(""), fileUrl);
		json.setAttrValue(ImportDataAction.decodeString(""), fileUrl);
		
		return json;
	}
	
	/*系统信息集合*/
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public SystemInfoColl GetSysArr(){
		ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
		return moduleCfg != null ? moduleCfg.getSystems() : null;
	}
	
	/**
	 * Not exported. It returns the system's ent packages, or its initial value when the id is
	 * empty or the config or system is missing.
	 */
	public String getEntPackagesBySysId(String strSysId){
		String strRet = "";
		
		if(!StringUtil.isEmpty(strSysId)){
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			if(moduleCfg != null){
				SystemInfo sysInfo = moduleCfg.getSystem(strSysId);
				if(sysInfo != null){
					strRet = sysInfo.getEntPackages();
				}
			}
		}
		
		return strRet;
	}

	//按模块类型取对应的文件地址
	private String getModuleTypeFileUrl(String strModuleType){
		String strFileUrl = "";
		if(strModuleType != null){
			if (strModuleType.equals(ActionBase.decodeString("")))
				strFileUrl = firstTypeFileUrl;			
			else if (strModuleType.equals(ImportDataAction.decodeString("")))
				strFileUrl = secondTypeFileUrl;
			else if(strModuleType.equals(ActionBase.decodeString("")))
				strFileUrl = thirdTypeFileUrl;
		}
		return strFileUrl;
	}
	
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSBResult DeleteModule(String strSysId, String strModuleID){
		XOSBResult ret = new XOSBResult();
		if(StringUtil.isEmpty(strSysId) || StringUtil.isEmpty(strModuleID)){
			ret.strError = "";
			return ret;
		}
		
		if(PlatUtil.isPAdmin()){
			ModuleConfig moduleCfg = PlatUtil.UserUtil().getModuleConfig();
			ModuleInfoColl sameTypeMdls = moduleCfg.getModules(strSysId);
			ModuleInfo curModule = moduleCfg.getSystem(strSysId).getModule(strModuleID);
			ModuleInfo parentModule = curModule != null ? curModule.getParentInfo() : null;
				
			if(curModule != null){						
				if(parentModule == null){
					sameTypeMdls.removeById(strModuleID);
					
					//保存配置
					ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
				}else{
					//只能删除空文件夹
					if(parentModule != null && curModule.getChilds().size() == 0){
						ModuleInfoColl parCollMdl = parentModule.getChilds();
						parCollMdl.removeById(strModuleID);
						
						//保存配置
						ret.bResult = PlatUtil.UserUtil().saveModuleConfig(moduleCfg);
					}else{
						ret.strError = "";
					}
				}
			}		
			
			if(ret.bResult){
				//刷新后台缓存
				PlatUtil.UserUtil().refreshCache();
			}
		}
		else{
			ret.strError = "";
		}
		
		return ret;
	}
}
