/*
 * Page-facing wrapper over AuthServerClient. Every exported method looks up the client with
 * getConfigClient(false) on each call and returns a ready-made failure when none is available;
 * otherwise it forwards its arguments unchanged and in the same order to the matching client
 * method. No fields are kept, so calls share no state here and may come in any order. All methods
 * are exported at the Guest right state, the level PlatAction uses for its login calls, while
 * PlatAction's Logout needs Login. The two signature methods return a String and report a missing
 * client with null instead of an XOSIResult.
 */
package ge.android.action;

import ge.android.AuthServerClient;

import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.XOSIResult;

/**
 * Exports the calls of the auth server (AuthServerClient) to the local pages. The server is the
 * one named by the site setting AuthServerClient reads.
 */
@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None, moduleID="AndroidGEAction")
public class AndroidGEAction {

	/**
	 * Builds a fresh XOSIResult on each call with iResult -1 and a fixed error text, so a page
	 * that changes the returned object cannot affect later replies.
	 */
	private static XOSIResult noClientResult() {
		XOSIResult result = new XOSIResult();
		result.iResult = -1;
		result.strError = "no auth server connection";
		return result;
	}

	/**
	 * Returns nothing, so a page cannot tell whether a client existed; with no client the call
	 * does nothing.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ResetServer() {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client != null) {
			client.resetServer();
		}
	}

	/**
	 * Forwards the six text-message arguments to sendSMSByText; the page's argument order must
	 * match this signature exactly.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult SendSMSByText(String strAppId, String strAppSerial, String strUuid, String strPhoneNumber, String strSMSContent, String strSignName) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.sendSMSByText(strAppId, strAppSerial, strUuid, strPhoneNumber, strSMSContent, strSignName);
	}

	/**
	 * Like SendSMSByText, but passes a template and its parameter string in place of the message
	 * content.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult SendSMSByTemplate(String strAppId, String strAppSerial, String strUuid, String strPhoneNumber, String strTemplate, String strParam, String strSignName) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.sendSMSByTemplate(strAppId, strAppSerial, strUuid, strPhoneNumber, strTemplate, strParam, strSignName);
	}

	/**
	 * Forwards the title, the content and the four strScp values to sendPushByText in the same
	 * order.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult SendPushByText(String strAppId, String strAppSerial, String strUuid, String strTitle, String strContent, String strScp1, String strScp2, String strScp3, String strScp4) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.sendPushByText(strAppId, strAppSerial, strUuid, strTitle, strContent, strScp1, strScp2, strScp3, strScp4);
	}

	/**
	 * Same argument list as SendPushByText, sent to sendPushByCmd instead.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult SendPushByCmd(String strAppId, String strAppSerial, String strUuid, String strTitle, String strContent, String strScp1, String strScp2, String strScp3, String strScp4) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.sendPushByCmd(strAppId, strAppSerial, strUuid, strTitle, strContent, strScp1, strScp2, strScp3, strScp4);
	}

	/**
	 * Takes the DateTime first, ahead of the same nine arguments SendPushByText uses, and forwards
	 * them all to sendPushTimeByText.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult SendPushTimeByText(DateTime dtTime, String strAppId, String strAppSerial, String strUuid, String strTitle, String strContent, String strScp1, String strScp2, String strScp3, String strScp4) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.sendPushTimeByText(dtTime, strAppId, strAppSerial, strUuid, strTitle, strContent, strScp1, strScp2, strScp3, strScp4);
	}

	/**
	 * Timed counterpart of SendPushByCmd, with the DateTime as the first argument.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult SendPushTimeByCmd(DateTime dtTime, String strAppId, String strAppSerial, String strUuid, String strTitle, String strContent, String strScp1, String strScp2, String strScp3, String strScp4) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.sendPushTimeByCmd(dtTime, strAppId, strAppSerial, strUuid, strTitle, strContent, strScp1, strScp2, strScp3, strScp4);
	}

	/**
	 * Forwards the access token and the bind id to getAuthBindByBindId.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetAuthBindByBindId(String strAccessToken, String strBindId) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.getAuthBindByBindId(strAccessToken, strBindId);
	}

	/**
	 * Forwards the vendor and the code to getAppAuthInfoByQQAuthCode and returns its result
	 * unchanged.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetAppAuthInfoByQQAuthCode(String strVendor, String strCode) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.getAppAuthInfoByQQAuthCode(strVendor, strCode);
	}

	/**
	 * Same shape as GetAppAuthInfoByQQAuthCode, forwarded to getAppAuthInfoByWXAuthCode.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetAppAuthInfoByWXAuthCode(String strVendor, String strCode) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.getAppAuthInfoByWXAuthCode(strVendor, strCode);
	}

	/**
	 * Counterpart of GetAuthBindByBindId that passes a user id in place of the bind id.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetAuthBindByUserId(String strAccessToken, String strUserId) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.getAuthBindByUserId(strAccessToken, strUserId);
	}

	/**
	 * Forwards the token, the bind id and the flag to delAuthBind; nothing here inspects the flag.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult DelAuthBind(String strAccessToken, String strBindId, String strFlag) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.delAuthBind(strAccessToken, strBindId, strFlag);
	}

	/**
	 * Passes all seven arguments to addAuthBind, including the valid time and the valid code as
	 * strings.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult AddAuthBind(String strAccessToken, String strUserId, String strOamsAccount, String strMobile, String strFlag, String strValidTime, String strValidCode) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.addAuthBind(strAccessToken, strUserId, strOamsAccount, strMobile, strFlag, strValidTime, strValidCode);
	}

	/**
	 * Forwards the token, the user id and strAuth to validAuthBind.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult ValidAuthBind(String strAccessToken, String strUserId, String strAuth) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.validAuthBind(strAccessToken, strUserId, strAuth);
	}

	/**
	 * The goods list goes through as a JsonValue, unconverted, together with the client name and
	 * the order body.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult CreateInspackPayOrderInfo(String strClient, String strOrderBody, JsonValue joOrderGoodsList) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.createInspackPayOrderInfo(strClient, strOrderBody, joOrderGoodsList);
	}

	/**
	 * Forwards the app name to getInspackInfo.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetInspackInfo(String strApp) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.getInspackInfo(strApp);
	}

	/**
	 * nVer is a long and is passed as is to getInspackUpdateVer together with the app name.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetInspackUpdateVer(String strApp, long nVer) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.getInspackUpdateVer(strApp, nVer);
	}

	/**
	 * Forwards the flag to getInspackWXAuthJsapiTicket.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetInspackWXAuthJsapiTicket(String strFlag) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.getInspackWXAuthJsapiTicket(strFlag);
	}

	/**
	 * Unlike the XOSIResult methods, this returns null when no client exists, so the page must
	 * test for null rather than read iResult.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetInspackWXAuthJsapiSignature(String strFlag, String strNonceStr, long nTimestamp, String strUrl) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		return (client == null) ? null : client.getInspackWXAuthJsapiSignature(strFlag, strNonceStr, nTimestamp, strUrl);
	}

	/**
	 * Forwards the agent and the target user to getInspackWXAuthJsapiSuiteTicket.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult GetInspackWXAuthJsapiSuiteTicket(String strAgent, String strToUser) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.getInspackWXAuthJsapiSuiteTicket(strAgent, strToUser);
	}

	/**
	 * Returns a String like GetInspackWXAuthJsapiSignature and gives null without a client. The
	 * agent and the target user come before the nonce, the timestamp and the URL.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetInspackWXAuthJsapiSuiteSignature(String strAgent, String strToUser, String strNonceStr, long nTimestamp, String strUrl) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		return (client == null) ? null : client.getInspackWXAuthJsapiSuiteSignature(strAgent, strToUser, strNonceStr, nTimestamp, strUrl);
	}

	/**
	 * The image recognition calls share one signature: app id, serial, uuid, image file and flag.
	 * This one forwards them to imageTextRecognition.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult ImageTextRecognition(String strAppId, String strAppSerial, String strUuid, String strImageFile, String strFlag) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.imageTextRecognition(strAppId, strAppSerial, strUuid, strImageFile, strFlag);
	}

	/**
	 * Same five arguments, forwarded to imageIDCardFontRecognition.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult ImageIDCardFontRecognition(String strAppId, String strAppSerial, String strUuid, String strImageFile, String strFlag) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.imageIDCardFontRecognition(strAppId, strAppSerial, strUuid, strImageFile, strFlag);
	}

	/**
	 * Same five arguments, forwarded to imageIDCardBackRecognition.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult ImageIDCardBackRecognition(String strAppId, String strAppSerial, String strUuid, String strImageFile, String strFlag) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.imageIDCardBackRecognition(strAppId, strAppSerial, strUuid, strImageFile, strFlag);
	}

	/**
	 * Same five arguments, forwarded to imageFaceRecognition.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult ImageFaceRecognition(String strAppId, String strAppSerial, String strUuid, String strImageFile, String strFlag) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.imageFaceRecognition(strAppId, strAppSerial, strUuid, strImageFile, strFlag);
	}

	/**
	 * Differs from the other image calls: an int server index and a server token sit between the
	 * serial and the uuid, and two image files are passed.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult ImageFaceMatch(String strAppId, String strAppSerial, int iServerIndex, String strServerToken, String strUuid, String strImageFile1, String strImageFile2) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.imageFaceMatch(strAppId, strAppSerial, iServerIndex, strServerToken, strUuid, strImageFile1, strImageFile2);
	}

	/**
	 * Takes both an image source and a text source and forwards them to addressRecognition.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public XOSIResult AddressRecognition(String strAppId, String strAppSerial, String strUuid, String strImageSource, String strTextSource) {
		AuthServerClient client = AuthServerClient.getConfigClient(false);
		if (client == null) {
			return noClientResult();
		}
		return client.addressRecognition(strAppId, strAppSerial, strUuid, strImageSource, strTextSource);
	}
}
