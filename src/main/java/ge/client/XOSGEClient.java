/*
 * Client-side wrapper that turns each business operation into a remote call. Most public methods
 * put the session token from getToken() first, then their own arguments in parameter order, into
 * an XHashtable, pass it with a method key to callServerMethod, and return its XOSIResult
 * unchanged. Every key, method name and path is produced at run time by decodeStr. Login methods
 * go through execLoginMethod instead, and getClient builds and opens an instance. PicFileUpload
 * derives a server path and hands off to uploadFile, which reads the whole file, cuts it with
 * sliceBytes and sends Base64 chunks one call at a time.
 */
package ge.client;

import java.io.File;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.lang.XHashtable;
import xos.lang.XOSIResult;

public class XOSGEClient extends ClientActionGEBase {
	/**
	 * The token goes in before the id, the same pattern nearly every wrapper below follows; the
	 * result, including any server error, is passed back as is.
	 */
	public XOSIResult getMemInfoByMemId(String strMemId) { //获取会员信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Raw bytes per chunk, measured before Base64 encoding; the last chunk of a file is usually
	 * shorter.
	 */
	private static final Integer CHUNK_SIZE = 409600;
	//文件上传,按块Base64编码后分段发送
	private XOSIResult uploadFile(XOSIResult oRet,String strClientFileFullName,String strServerFileFullName) {
		// Start time for the elapsed-milliseconds figure written to the debug log after the loop.
		Long lStart = System.currentTimeMillis();
		// The whole file is loaded into memory at once; if this returns null, the loop and the log
		// are skipped and the caller's oRet comes back untouched.
		byte[] fbytes = FileUtil.streamToBinArray(strClientFileFullName);
		if(fbytes!=null) {
			// Total length taken from the file system and sent with every chunk, separate from the
			// in-memory array length that drives the loop.
			Long lFileLength = new File(strClientFileFullName).length();
			Integer iBytesLen = fbytes.length;
			// Worked example: a 1,000,000-byte file gives chunks starting at 0, 409600 and 819200,
			// so three calls, the last carrying 180,800 bytes.
			for(Integer i=0;i<iBytesLen;i+=CHUNK_SIZE) {
				// Chunks carry no offset, so the order in which they are sent is the only position
				// information the server receives.
				String strBase64 = ConvertUtil.bytesToBase64(XOSGEClient.sliceBytes(fbytes,i,CHUNK_SIZE));
				XHashtable oArgs = new XHashtable();
				oArgs.put(decodeStr(""),getToken());
				oArgs.put(decodeStr(""),strServerFileFullName);
				oArgs.put(decodeStr(""),strBase64);
				oArgs.put(decodeStr(""),lFileLength);
				// This is the only call in the class that passes false as the third argument to
				// callServerMethod; each chunk's result replaces oRet.
				oRet = callServerMethod(decodeStr(""),oArgs,false);
				// A result code of 2 stops the upload early but is reported to the caller as
				// success, because iResult is reset to 0 before breaking.
				if(oRet!=null && oRet.iResult==2) {
					Util.appendDebugLog(decodeStr(""));
					oRet.iResult = 0;
					break;
				}
				// Any other non-zero code or a null result stops sending further chunks and is
				// returned as the upload's result.
				if(oRet==null || oRet.iResult!=0) break;
			}
			// Logs the file length and the time taken in milliseconds; this runs whether the loop
			// finished or broke early.
			Util.appendDebugLog(new StringBuilder(decodeStr("")).append(lFileLength).append(decodeStr("")).append((System.currentTimeMillis()-lStart)).toString());
		}
		return oRet;
	} 
	
	/**
	 * Copies at most iSliceLen bytes starting at iStartIndex; when fewer remain, the slice is
	 * shortened to fit instead of reading past the end.
	 */
	private static byte[] sliceBytes(byte[] btSrc,int iStartIndex,int iSliceLen) {
		Integer iEndIndex = btSrc.length;
		Integer iNextStartIndex = iStartIndex + iSliceLen;
		// Worked example: length 1,000,000, start 819200, slice 409600 gives next start 1,228,800,
		// which is past the end, so the slice becomes 180,800 bytes. When next start equals the
		// length exactly, the else branch keeps the full slice.
		if(iNextStartIndex>iEndIndex) {
			iSliceLen = iEndIndex-iStartIndex;
		} else iEndIndex = iNextStartIndex;
		byte[] rArray = new byte[iSliceLen];
		// i runs from the start up to the chosen end, so rArray is always filled from index 0.
		for(Integer i=iStartIndex;i<iEndIndex;i++) {
			rArray[i-iStartIndex] = btSrc[i];
		}
		return rArray;	
	}
	
	/**
	 * The feedback record id is sent after the token; any deletion outcome is reported only
	 * through the returned result.
	 */
	public XOSIResult delFeedbackInfoByRecId(String strFeedbackId) { //删除意见反馈
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strFeedbackId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Sends the person id after the token; the server decides what the unbind affects.
	 */
	public XOSIResult persCancelWeChat(String strPersId) { //人员解绑
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult getPersInfoByPersId(String strPersId) { //获取人员信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Arguments go in as token, feedback id, then content, in that order.
	 */
	public XOSIResult setFeedbackDetailInfo(String strFeedbackId, String strContent) { //意见反馈-明细
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strFeedbackId);
		oArgs.put(decodeStr(""),strContent);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult getMemTenantInfoByMemId(String strMemId) { //获取用户单位信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * The news id is put in before the member id here, while getPersEipInfoById puts the person id
	 * before the news id.
	 */
	public XOSIResult getMemEipInfoById(String strNewsId, String strMemId) { //获取新闻信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strNewsId);
		oArgs.put(decodeStr(""),strMemId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult persGetWechatUserInfo(String strPackageName, String strCode) { //人员获取微信用户信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPackageName);
		oArgs.put(decodeStr(""),strCode);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult getBindTenantDataByCityId(String strCityId) { //获取某地区的单位数据
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strCityId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Six caller values follow the token in parameter order; none is checked locally, so empty or
	 * null values reach the server as given.
	 */
	public XOSIResult memRegister(String strSysId, String strRegisterType, String strLoginName, String strLoginPassword, String strCode, String strTenId) { //会员注册
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strSysId);
		oArgs.put(decodeStr(""),strRegisterType);
		oArgs.put(decodeStr(""),strLoginName);
		oArgs.put(decodeStr(""),strLoginPassword);
		oArgs.put(decodeStr(""),strCode);
		oArgs.put(decodeStr(""),strTenId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
			
	public XOSIResult memGetWechatInfoByMemId(String strMemId) { //获取会员微信信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult memGetWechatUserInfo(String strPackageName, String strCode) { //会员获取微信用户信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPackageName);
		oArgs.put(decodeStr(""),strCode);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Takes no arguments; only the token is sent, so the session behind getToken() decides whose
	 * data comes back.
	 */
	public XOSIResult getPersTenantInfo() { //获取人员所属的单位
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult getBindTenantCityData() { //获取注册单位城市数据
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult createMemFeedbackInfo(String strMemId) { //[会员]意见反馈
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	/**
	 * The paging values are put in as int before the two string filters.
	 */
	public XOSIResult getPersEipPageList(int ipageSize, int iCurPage, String strPersId, String strInfoCode) { //获取人员信息列表
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),ipageSize);
		oArgs.put(decodeStr(""),iCurPage);
		oArgs.put(decodeStr(""),strPersId);
		oArgs.put(decodeStr(""),strInfoCode);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult getPersEipInfoById(String strPersId, String strNewsId) { //获取新闻信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		oArgs.put(decodeStr(""),strNewsId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult memBindTenantByTenId(String strMemId, String strTenId) { //会员绑定单位
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		oArgs.put(decodeStr(""),strTenId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * strWhere is passed through as a string without any local checking.
	 */
	public XOSIResult getFeedbackPageList(int ipageSize, int iCurPage, String strWhere) { //表[Feedback]分页查询
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),ipageSize);
		oArgs.put(decodeStr(""),iCurPage);
		oArgs.put(decodeStr(""),strWhere);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult getMemEipPageList(int ipageSize, int iCurPage, String strMemId, String strInfoCode) { //获取会员信息列表
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),ipageSize);
		oArgs.put(decodeStr(""),iCurPage);
		oArgs.put(decodeStr(""),strMemId);
		oArgs.put(decodeStr(""),strInfoCode);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult createPersFeedbackInfo(String strPersId) { //[人员]意见反馈
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}
	/**
	 * Base-class override; like every other name in the class, its value is produced by decodeStr.
	 */
	@Override public String I_GetSrvActionPath() {
		return decodeStr(""); 
	} 
	public XOSIResult memCancelWeChat(String strMemId) { //会员解绑
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	/**
	 * Old and new passwords are both sent; no comparison or validation happens on this side.
	 */
	public XOSIResult memResetPassword(String strMemId, String strOldPassword, String strNewPassword) { //[会员]重置密码
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		oArgs.put(decodeStr(""),strOldPassword);
		oArgs.put(decodeStr(""),strNewPassword);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult persResetPassword(String strPersId, String strOldPassword,String strNewPassword) { //人员重置密码
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		oArgs.put(decodeStr(""),strOldPassword);
		oArgs.put(decodeStr(""),strNewPassword);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult persChangeHeadPhoto(String strPersId, String strPhoto) { //人员重置头像
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		oArgs.put(decodeStr(""),strPhoto);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Only the token and the phone number are sent; validating the number is left to the server.
	 */
	public XOSIResult sendSMSCaptchaOnForgetPWD(String strPhoneNum) { //忘记密码时发送短信验证码
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPhoneNum);
		return callServerMethod(decodeStr(""),oArgs,true);
	}
	
	public XOSIResult getTenantData() { //获取所有单位
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult getFeedbackInfoByRecId(String strFeedbackId) { //获取意见反馈
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strFeedbackId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}
	public XOSIResult memSendPasswordSMSCaptcha(String strSysId, String strPhoneNum) { //会员发送短信校验码
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strSysId);
		oArgs.put(decodeStr(""),strPhoneNum);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Three caller strings follow the token, in the same order getPersAppMainData uses for the
	 * person variant.
	 */
	public XOSIResult getMemAppMainData(String strMemId, String strInfoCode, String strLinkCode) { //通过会员获取信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		oArgs.put(decodeStr(""),strInfoCode);
		oArgs.put(decodeStr(""),strLinkCode);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult persGetWechatInfoByPersId(String strPersId) { //获取人员微信信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult memBindWechat(String strMemId, String strWechatUnionId) { //会员绑定微信
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		oArgs.put(decodeStr(""),strWechatUnionId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	/**
	 * Uploads only when all four arguments are non-empty; otherwise no call is made and the
	 * returned result carries the error string set below.
	 */
	public XOSIResult PicFileUpload(String strEntUID,String strRecordId,String strAttrId,String strFileFullName) {
		XOSIResult oRet = new XOSIResult();
		if(!StringUtil.isEmpty(strEntUID) && !StringUtil.isEmpty(strRecordId) && !StringUtil.isEmpty(strAttrId) && !StringUtil.isEmpty(strFileFullName)) {
			// Keeps the text after the last separator; if there is no separator, lastIndexOf gives
			// -1, the start becomes 0 and the whole name is kept.
			String strLocalFileName = StringUtil.substr(strFileFullName,strFileFullName.lastIndexOf(decodeStr("")) + 1);
			// The server path is formatted from entity, record, attribute and local file name in
			// that order, so a change to the format pattern must keep four placeholders in this
			// order.
			String strServerFileFullName = StringUtil.format(decodeStr(""),strEntUID,strRecordId,strAttrId,strLocalFileName);
			// The fresh oRet is passed in so that a file that cannot be read still yields a
			// non-null result.
			oRet = uploadFile(oRet,strFileFullName, strServerFileFullName);
		} else oRet.strError = "";
		return oRet;
	}
	
	public XOSIResult getPersAppMainData(String strPersId, String strInfoCode, String strLinkCode) { //通过人员获取信息
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		oArgs.put(decodeStr(""),strInfoCode);
		oArgs.put(decodeStr(""),strLinkCode);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Login goes through execLoginMethod rather than callServerMethod, with null as its fourth
	 * argument and no token put in by this class.
	 */
	public XOSIResult persLogin(String strLoginName, String strLoginPassword) { //人员登陆
		return execLoginMethod(decodeStr(""),strLoginName,strLoginPassword,null,true);
	}	
	
	public XOSIResult memBindPhone(String strMemId, String strPhoneNum, String strCode) { //会员绑定电话
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		oArgs.put(decodeStr(""),strPhoneNum);
		oArgs.put(decodeStr(""),strCode);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	public XOSIResult persBindWechat(String strPersId, String strWechatUnionId) { //人员绑定微信
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strPersId);
		oArgs.put(decodeStr(""),strWechatUnionId);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	/**
	 * Only the token is sent; the session-related content of the reply is defined by the server.
	 */
	public XOSIResult getVerifyCodeSession() {
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		return callServerMethod(decodeStr(""),oArgs,true);
	} 
	
	public XOSIResult updateFeedbackState(String strFeedbackId, String strState) { //意见反馈状态修改
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strFeedbackId);
		oArgs.put(decodeStr(""),strState);
		return callServerMethod(decodeStr(""),oArgs,true);
	}	
	
	public XOSIResult memChangeHeadPhoto(String strMemId, String strPhoto) { //[会员]重置头像
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strMemId);
		oArgs.put(decodeStr(""),strPhoto);
		return callServerMethod(decodeStr(""),oArgs,true);
	}
	
	/**
	 * The JSON text is forwarded as a single argument without any parsing here.
	 */
	public XOSIResult setFeedbackInfo(String strJson) {
		
		XHashtable oArgs = new XHashtable();
		oArgs.put(decodeStr(""),getToken());
		oArgs.put(decodeStr(""),strJson);
		
		return callServerMethod(decodeStr(""),oArgs,true);
	}
	
	/**
	 * Returns null if the connection parameter is empty or open fails, so callers get either an
	 * opened client or null, never an unopened one.
	 */
	public static XOSGEClient getClient(String strConnectionParam,boolean bEnableLog) { //获取客户端
		XOSGEClient objXOSClient = null;
		if(!StringUtil.isEmpty(strConnectionParam)) {
			XOSGEClient oTemp = new XOSGEClient();
			if(oTemp.open(strConnectionParam,bEnableLog)) objXOSClient = oTemp;
		}
		return objXOSClient;
	}
	/**
	 * This is the only remote call here that sends an empty argument table, without the token.
	 */
	public XOSIResult getSrvWebSiteURL() {  //获取WebSite地址
		return callServerMethod(decodeStr(""),new XHashtable(),true);	
	} 
	/**
	 * The union id is passed in the slot the password-based logins use for the password.
	 */
	public XOSIResult memLoginByWechat(String strLoginName, String strUnionId) { //会员微信登陆
		return execLoginMethod(decodeStr(""),strLoginName,strUnionId,null,true);
	}	
	public XOSIResult persLoginByWechat(String strLoginName, String strUnionId) { //人员微信登陆
		return execLoginMethod(decodeStr(""),strLoginName,strUnionId,null,true);
	}	
	@Override public String getClientName() { //获取客户端名称
		return decodeStr("");
	}
	public XOSIResult memLogin(String strLoginName, String strLoginPassword) { //会员登陆
		return execLoginMethod(decodeStr(""),strLoginName,strLoginPassword,null,true);
	}	
	
	/**
	 * Walks from the last character toward the first, two at a time: the last position and every
	 * second one before it are XORed with 90, the positions between with 24. For a length-3 input,
	 * indexes 2 and 0 use 90 and index 1 uses 24. The mask depends only on position and length, so
	 * applying the method twice returns the input.
	 */
	public static String decodeStr(String s) {
		int len = s.length();
		char[] re = new char[len];
		int ji = len - 1;
		while(ji >= 0) {
			char ca = s.charAt(ji);
			int jn = ji - 1;
			re[ji] = (char)(ca ^ 90);
			// Stops once the pair's earlier index falls below 0, which happens on odd-length input
			// after the first character has been written.
			if(jn < 0) break;
			ji = jn - 1;
			re[jn] = (char)(s.charAt(jn) ^ 24);
		}
		return new String(re);
	}
}
