package xos.android.action;

import xos.ajax.ExportClass;
import xos.ajax.ExportMethod;
import xos.android.AndroidUtil;

/**
 * Exports the device functions of AndroidUtil to the local pages.
 */
@ExportClass(copyrightState=ExportClass.CopyrightStateRequirement.None, moduleID="AndroidAction")
public class AndroidAction {

	/**
	 * Stores a string value under a key; GetCache and RemoveCache work on the same key strings.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void AddCache(String strKey, String strValue) {
		AndroidUtil.addCache(strKey, strValue);
	}

	/**
	 * Returns whatever AndroidUtil.getCache gives for the key, including when nothing was added
	 * under it.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetCache(String strKey) {
		return AndroidUtil.getCache(strKey);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void RemoveCache(String strKey) {
		AndroidUtil.removeCache(strKey);
	}

	/**
	 * The boolean is AndroidUtil.setStorageItem's own result. GetStorageItem and RemoveStorageItem
	 * use the same key strings.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean SetStorageItem(String strKey, String strData) {
		return AndroidUtil.setStorageItem(strKey, strData);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetStorageItem(String strKey) {
		return AndroidUtil.getStorageItem(strKey);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean RemoveStorageItem(String strKey) {
		return AndroidUtil.removeStorageItem(strKey);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowToast(String strText) {
		AndroidUtil.showToast(strText);
	}

	/**
	 * Unlike ShowToast, this returns a boolean, passed through from AndroidUtil.showMessage.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean ShowMessage(String strMessage) {
		return AndroidUtil.showMessage(strMessage);
	}

	/**
	 * Shows a loading indicator with the given message. HideLoading is its counterpart, taking no
	 * arguments.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowLoading(String strMessage) {
		AndroidUtil.showLoading(strMessage);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void HideLoading() {
		AndroidUtil.hideLoading();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetClipboardText() {
		return AndroidUtil.getClipboardText();
	}

	/**
	 * bShowToast is forwarded as is, choosing whether AndroidUtil also shows a toast.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void SetClipboardText(String strText, boolean bShowToast) {
		AndroidUtil.setClipboardText(strText, bShowToast);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShareText(String strText) {
		AndroidUtil.shareText(strText);
	}

	/**
	 * The three image-sharing methods all take a file path and return nothing.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShareImage(String strFilePath) {
		AndroidUtil.shareImage(strFilePath);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShareImageToWechatFriends(String strFilePath) {
		AndroidUtil.shareImageToWechatFriends(strFilePath);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShareImageToWechatTimeLine(String strFilePath) {
		AndroidUtil.shareImageToWechatTimeLine(strFilePath);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShareTextToWechat(String strText) {
		AndroidUtil.shareTextToWechat(strText);
	}

	/**
	 * The boolean results of ShowWebBrowser, CallPhone and ShowLinkMan are passed through
	 * unchanged.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean ShowWebBrowser(String strURL) {
		return AndroidUtil.showWebBrowser(strURL);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean CallPhone(String strPhoneNumber) {
		return AndroidUtil.callPhone(strPhoneNumber);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean ShowLinkMan() {
		return AndroidUtil.showLinkMan();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowSystemSet() {
		AndroidUtil.showSystemSet();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowWifiSet() {
		AndroidUtil.showWifiSet();
	}

	/**
	 * The position comes back as one string in whatever format AndroidUtil.getCurrentLocationPos
	 * produces.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetCurrentLocationPos() {
		return AndroidUtil.getCurrentLocationPos();
	}

	/**
	 * The int network type code is returned unchanged. IsWifi gives the separate yes/no answer.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public int GetNetworkType() {
		return AndroidUtil.getNetworkType();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean IsWifi() {
		return AndroidUtil.isWifi();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetClientIP() {
		return AndroidUtil.getClientIP();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean IsPad() {
		return AndroidUtil.isPad();
	}

	/**
	 * GetAppVersion returns an int, while GetAppVersionName returns a string.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public int GetAppVersion() {
		return AndroidUtil.getAppVersion();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetAppVersionName() {
		return AndroidUtil.getAppVersionName();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String GetAppPackageName() {
		return AndroidUtil.getAppPackageName();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean IsNewFirstRun() {
		return AndroidUtil.isNewFirstRun();
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean IsHttpServer() {
		return AndroidUtil.isHttpServer();
	}

	/**
	 * Returns nothing, so any outcome can reach the page only later through the callback strings.
	 * ActivityXOS.callPageFunction calls top-page functions by such names with one string
	 * argument.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowTakePhoto(String strSuccessCallback, String strFailCallback) {
		AndroidUtil.showTakePhoto(strSuccessCallback, strFailCallback);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowTakePhotoToFolder(String strFolderPath, String strSuccessCallback, String strFailCallback) {
		AndroidUtil.showTakePhotoToFolder(strFolderPath, strSuccessCallback, strFailCallback);
	}

	/**
	 * iPickCount is forwarded as is. ImagePickActivity raises any count below 1 to 1 for the
	 * screen it shows.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowImagePick(String strSuccessCallback, int iPickCount, String strFailCallback) {
		AndroidUtil.showImagePick(strSuccessCallback, iPickCount, strFailCallback);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowVideoPick(String strSuccessCallback, int iPickCount, String strFailCallback) {
		AndroidUtil.showVideoPick(strSuccessCallback, iPickCount, strFailCallback);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowPickFileFromGallery(String strType, String strCallback) {
		AndroidUtil.showPickFileFromGallery(strType, strCallback);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void ShowPickPhotoFromGallery(String strPhotoType, String strCallback) {
		AndroidUtil.showPickPhotoFromGallery(strPhotoType, strCallback);
	}

	/**
	 * dPer is passed through as a double, and the boolean is AndroidUtil's success result.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public boolean ImageFileZoom(String strSrcPath, String strDestPath, double dPer) {
		return AndroidUtil.imageFileZoom(strSrcPath, strDestPath, dPer);
	}

	/**
	 * Returns the scaled image as a Base64 string rather than writing it to a file.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String ImageFileZoomToBase64(String strPath, double dPer) {
		return AndroidUtil.imageFileZoomToBase64(strPath, dPer);
	}

	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public String ImageFileToBase64(String strPath) {
		return AndroidUtil.imageFileToBase64(strPath);
	}

	/**
	 * Takes only a destination folder; no result is returned to the page.
	 */
	@ExportMethod(rightState = ExportMethod.RightStateRequirement.Guest)
	public void CopySiteFiles(String strDestFolder) {
		AndroidUtil.copySiteFiles(strDestFolder);
	}
}
