/*
 * Hosts the app's web interface in a WebView. onCreate sets up the utility layers, registers
 * JavascriptModuleGE under the name "xosphone", and loads either the main page or the login page,
 * depending on whether a stored login succeeds. The static callbacks and onActivityResult pass
 * results back to the topmost web view by loading javascript: URLs with escaped arguments. Those
 * static callbacks reach the activity through m_activity, which is only set at the end of
 * onCreate. Liveness images returned by another activity are compressed in place before their
 * paths go to the page.
 */
package ge.ailifege.mem.aphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import ge.ailife.mem.aphone.AppUtil;
import ge.ailife.mem.aphone.JavascriptModuleGE;
import ge.android.view.ActivityGE;
import ge.xos.mobile.XOSGEMobileUtil;

import xos.ConvertUtil;
import xos.FileUtil;
import xos.StringUtil;
import xos.Util;
import xos.android.AndroidUtil;
import xos.android.BitmapUtil;
import xos.android.view.WebChromeClientXOS;
import xos.android.view.WebViewXOS;
import xos.lang.StringCollection;
import xos.lang.XOSIResult;

public class MainActivity extends ActivityGE {
	private final boolean c_isDevelopMode = false;
	private WebViewXOS  m_WebView;
	private String m_strRootURL;
	/**
	 * Assigned as the last step of onCreate; onShakeOKCallBack and onWechatLoginCallBack
	 * dereference it, so they rely on an activity having been created first.
	 */
	private static MainActivity m_activity = null;
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtil.init(getApplicationContext(),9943);
		AppUtil.init();
		
		setContentView(R.layout.activity_main);
		m_WebView = findViewById(R.id.webContext);
		AndroidUtil.regWebViewJavascriptInterface("xosphone", JavascriptModuleGE.class);
		initWebView(m_WebView);
		initEvent();
		m_strRootURL = AndroidUtil.addLocalURLToFileName(getDefaultLoadURL());
		m_WebView.loadUrl(m_strRootURL);
		// get Permission
		AppUtil.checkPermission(this);
		m_activity = this;
	}
	/**
	 * Starts from AppMain.htm and switches to Login.htm when tryLogin returns null, returns a
	 * nonzero iResult, or throws; for example, an iResult of 1 selects Login.htm.
	 */
	private String getDefaultLoadURL(){
		String strURL = "XOSR/AiLifeGEMemMobile/ui/ver1/AppMain.htm";
		try{
			XOSIResult oRet = XOSGEMobileUtil.getXOSClient().tryLogin();
			if((oRet == null)||(oRet.iResult != 0)){
				strURL = "XOSR/AiLifeGEMemMobile/ui/ver1/Login.htm";
			}	
		}catch (Exception e) {
			strURL = "XOSR/AiLifeGEMemMobile/ui/ver1/Login.htm";
			System.err.println(e.getMessage());
		}
		return strURL;
	}
	public static void onShakeOKCallBack(){
		 WebChromeClientXOS wClient = m_activity.getWebChromeClient();
		 WebView oView = wClient.getTopView();
		 oView.loadUrl("javascript:fnShakeCallBack()");
	}
	public static void onWechatLoginCallBack(String strCode){
		WebChromeClientXOS wClient = m_activity.getWebChromeClient();
		WebView oView = wClient.getTopView();
		// escape the code so it stays inside the JavaScript string literal
		String strSafeCode = escapeJsString(strCode);
		String strScript = "javascript:fnWeChatLoginCallBack('"+strSafeCode+"')";
		oView.loadUrl(strScript);
	}
	/**
	 * Backslashes are doubled first so the backslashes added by the later replacements are not
	 * doubled again; for example, a'b becomes a\'b. The percent sign becomes \x25 so the
	 * javascript: URL does not read it as a percent-escape, and U+2028 and U+2029 are escaped
	 * because they end string literals in older JavaScript. A null input returns null.
	 */
	private static String escapeJsString(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
	/**
	 * Closes AppUtil and then AndroidUtil, the reverse of the order onCreate initialized them in.
	 */
	@Override
	protected void onDestroy() {
		AppUtil.close();
		AndroidUtil.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is always reported as handled; every other key is passed to the superclass.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closing a stacked top view takes priority; the main view navigates only when
			// removeTopView returns false.
			if (!getWebChromeClient().removeTopView(m_WebView)) {
				String strURL = m_WebView.getUrl();
				// History navigation is skipped on AppMain.htm and Login.htm, so pressing Back on
				// either entry page asks whether to exit instead of returning to an earlier page.
				if (m_WebView.canGoBack() && (!strURL.contains("AppMain.htm")) && (!strURL.contains("Login.htm"))) {
					m_WebView.goBack();
				} else {
					AndroidUtil.showConfirm("您真的要退出系统吗？", new AndroidUtil.OnClickCallback() {
						@Override
						public void onClick() {
							System.exit(0);
						}
					}, new AndroidUtil.OnClickCallback() {
						@Override
						public void onClick() {

						}
					});
				}

			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Branches on resultCode, not requestCode. Only 9999 is handled; it carries image paths in
		// the extras image_01 to image_04, where the first two are always used and the last two
		// only when non-empty.
		switch (resultCode) {
		case 9999:
			Log.d("TAG=", "得到结果!");
			String image_1 = intent.getStringExtra("image_01");
			String image_2 = intent.getStringExtra("image_02");
			String image_3 = intent.getStringExtra("image_03");
			String image_4 = intent.getStringExtra("image_04");
			StringCollection strColl = new StringCollection();			
			strColl.add(image_1);
			strColl.add(image_2);
			// Source and destination are the same path, so each file is overwritten in place; each
			// thread is waited for, so the page loads only finished files.
			startCompressThread(image_1,image_1);
			startCompressThread(image_2,image_2);
			if(!StringUtil.isEmpty(image_3)){
				strColl.add(image_3);
				startCompressThread(image_3,image_3);
			}
			if(!StringUtil.isEmpty(image_4)){
				strColl.add(image_4);
				startCompressThread(image_4,image_4);
			}
			WebChromeClientXOS wClient = this.getWebChromeClient();
			WebView oView = wClient.getTopView();
			// The paths are joined with "|" into one string argument, for example
			// "a.jpg|b.jpg|c.jpg" when three images are returned.
			String strScript = "javascript:fnLivenessReturn('"+escapeJsString(ConvertUtil.toString(strColl, "|"))+"')";
			oView.loadUrl(strScript);
			break;
		}
	}
	/**
	 * join blocks the calling thread until compression ends; on interruption the thread's
	 * interrupt flag is set again instead of being lost.
	 */
	private void startCompressThread(String strFilePath,String strDesFilePath){
		CompressThread comThread = new CompressThread(strFilePath,strDesFilePath);
		comThread.start();
		try{
			comThread.join();
		}catch(InterruptedException e){
			Thread.currentThread().interrupt();
		}
	}
	class CompressThread extends Thread{
		private String m_strFilePath = "";
		private String m_strDesFilePath = "";
		public CompressThread(String strFilePath,String strDesFilePath){
			m_strFilePath = strFilePath;
			m_strDesFilePath = strDesFilePath;
		}
		@Override
		public void run(){
			try{
				// Reads the file, decodes it to a bitmap, scales it with BitmapUtil.imageZoom at
				// 500.0, re-encodes it, and writes the bytes to the destination path.
				Bitmap bitmap = BitmapUtil.imageZoom(BitmapUtil.bytesToImage(FileUtil.streamToBinArray(m_strFilePath)),500.0);
				byte[] dRet = BitmapUtil.imageToBytes(bitmap);
				FileUtil.binArrayToStream(dRet, m_strDesFilePath);
			}catch(Exception e){
			}
		}
	}
	private void initEvent() {
		
	}
	protected static void appendLog(String strValue) {
		Util.appendDebugLog(strValue);
	}	
}
