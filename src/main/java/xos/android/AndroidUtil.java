/*
 * Collects the app's Android helpers as static methods around shared static state. init stores the
 * context and compares the installed version code with a flag file. When the version has grown, it
 * copies the bundled assets into the WebInfo and data paths, and it can start the embedded HTTP
 * server, whose port later feeds addLocalURLToFileName and is stopped by close. Path builders
 * chain into each other, for example addExtTempPathToFileName into addExtXOSPathToFileName into
 * addExtStoragePathToFileName. Many UI, sharing and device calls look up the resumed activity
 * through getCurrentActivity, and the pickers store callback parameters on an ActivityXOS before
 * starting a child activity with a fixed request code. A small key-value store is kept in memory
 * and rewritten encrypted to a data file on every change, while cacheMap holds values only for the
 * life of the process.
 */
package xos.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import xos.ConvertUtil;
import xos.EncryptUtil;
import xos.FileUtil;
import xos.JsonUtil;
import xos.StringUtil;
import xos.Util;
import xos.android.control.imagepick.ImagePickActivity;
import xos.android.control.videopick.VideoPickActivity;
import xos.android.io.PortManager;
import xos.android.view.ActivityXOS;
import xos.http.XOSEmbedNanoHttpServer;
import xos.json.JsonValue;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.thread.RWArray;
import xos.thread.RWHashtable;

/**
 * State lives in static fields, so every caller in the process shares one context, one server
 * port, the caches and the WebView registries.
 */
public final class AndroidUtil {

	/**
	 * Callback handed to showMessage and showConfirm for dialog buttons; the showMessage(String)
	 * overload passes null for it.
	 */
	public static interface OnClickCallback{
		public void onClick();
	}
	private static final String defaultPrefix = "";
	private static final String defaultSuffix = "";
	/**
	 * Result of the path builders and of copyFileToShareTemp when no path can be built.
	 */
	private static final String defaultPath = "";

	/**
	 * Process-wide cache that is not written anywhere; compare storageMap, which is saved
	 * encrypted and survives restarts.
	 */
	static RWHashtable cacheMap = new RWHashtable();

	/**
	* 设置/添加cacheMap缓存项（key->value）。
	* key 有效（非空）且 value 有效（非空），才向 cacheMap 添加（key->value）项，否则什么都不作。
	*/
	public static void addCache(String key, String value) {
		// An empty key or value is ignored, so an existing entry is left unchanged by such a call;
		// removeCache is the way to drop a key.
		if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
			cacheMap.put(key, value);
		}
	}

	/**
	* 获取cacheMap缓存项。
	*/
	public static String getCache(String key) {
		// Returns null when the key was never added or has been removed.
		return (String) cacheMap.get(key);
	}

	/**
	* 删除cacheMap缓存项。
	*/
	public static void removeCache(String key) {
		cacheMap.remove(key);
	}

	/**
	* 初始化 AndroidUtil：检测到版本更新时从assets重新复制文件，开启HTTP服务等等。
	*/
	public static boolean init(Context context, int port) {
		// result starts false, so a null context makes init do nothing and return false.
		boolean result = false;
		if (context != null) {
			// Stored before the copy steps because copyAssetsToWebInfo and copyAssetsToDataPath
			// read appContext and return false while it is null.
			appContext = context;
			// Flag file under the WebInfo path that holds the version code whose assets were last
			// copied.
			String flagPath = PortManager.decodeString("");
			flagPath = Util.addWebInfoPathToFileName(flagPath);
			int versionCode;
			try {
				// The app's own versionCode; if the lookup fails it becomes 0, which does not
				// exceed a stored non-negative number, so the failure alone triggers no copy.
				PackageManager manager = context.getPackageManager();  
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);  
				versionCode = info.versionCode;  
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				versionCode = 0;
			}  
			// Example: installed versionCode 12 and flag content "11" gives 12 > 11, so assets are
			// copied; flag content "12" skips the copy, and so does a downgrade.
			if (versionCode > ConvertUtil.toInt(FileUtil.streamToString(flagPath))) {
				// firstRun is set only here and never reset, so isNewFirstRun stays true for the
				// rest of the process.
				firstRun = true;
			}	
			if (firstRun) {
				// The WebInfo copy runs first and the data copy only after it succeeds; overwrite
				// is on so files from the previous version are replaced.
				result = copyAssetsToWebInfo(true);	
				if (result) {
					result = copyAssetsToDataPath(true);
				}
				// The new version is written only after both copies succeed, so a failed copy is
				// attempted again on the next init.
				if (result)
					FileUtil.stringToStream(ConvertUtil.toString(versionCode), flagPath, PortManager.decodeString(""));
			} else {
				// Versions match: nothing to copy, and the step counts as a success.
				result = true;
			}
			if (result) {
				// The server is started only when a positive port is given and the asset step
				// succeeded; a port of 0 or less skips it and keeps result true. httpServerPort is
				// recorded only after a successful start, which isHttpServer, close and
				// addLocalURLToFileName read.
				if ((port > 0) && XOSEmbedNanoHttpServer.startHttpServer(port, 1000)) {
					httpServerPort = port;
					result = true;
				}
			}
		}
		return result;
	}

	/**
	* 把文件复制到分享临时路径后，分享给指定应用的指定界面。
	*/
	private static void shareFileToApp(String filePath, String className) {
		// The checks run in turn: target app installed, source file present, copy into the share
		// temp folder made. The first one that fails shows its own toast, and no intent is
		// started.
		boolean isInstall = isInstallApp("");
		if (isInstall) {
			boolean isExistFile = FileUtil.isExistFile(filePath);
			if (isExistFile) {
				// The copy is shared rather than the original; copyFileToShareTemp clears the
				// share folder first, so only the latest shared file stays there.
				String destPath = copyFileToShareTemp(filePath);
				boolean isEmpty = StringUtil.isEmpty(destPath);
				if (!isEmpty) {
					File file = new File(destPath);
					// A file Uri goes into the extra, and the explicit ComponentName sends the
					// intent straight to the given class instead of through a chooser.
					Uri imageUri = Uri.fromFile(file);
					Intent shareIntent = new Intent();
					shareIntent.setAction(PortManager.decodeString(""));
					shareIntent.setType(PortManager.decodeString(""));
					shareIntent.putExtra(PortManager.decodeString(""), imageUri);
					ComponentName comp = new ComponentName("", className);
					shareIntent.setComponent(comp);
					// Needs a resumed activity; getCurrentActivity returns null otherwise and this
					// call throws.
					AndroidUtil.getCurrentActivity().startActivity(shareIntent);
				} else {
					showToast(PortManager.decodeString(""));
				}
			} else {
		        showToast(PortManager.decodeString(""));
			}
		} else {
			showToast(PortManager.decodeString(""));
		}
	}

	/**
	 * Set by init when the installed version is newer than the one in the flag file.
	 */
	private static boolean firstRun = false;
	public static boolean isNewFirstRun() {
		return firstRun;
	}

	/**
	 * 0 means init started no server; close stops a running server and resets this to 0.
	 */
	private static int httpServerPort = 0;  
	/**
	* 判断Http服务是否开启。
	*/
	public static boolean isHttpServer() {
		return (httpServerPort > 0);
	}

	/**
	 * Last position found by getCurrentLocationPos, returned again when a later lookup fails; null
	 * until the first success.
	 */
	private static String currentLocationPos = null;

	/**
	* 分享图片给微信好友。
	*/
	public static void shareImageToWechatFriends(String filePath) {
		// Delegates with a fixed target class; shareFileToApp does the install check, the temp
		// copy and the toasts.
		shareFileToApp(filePath, "");
	}

	/**
	* 关闭 AndroidUtil：停止HTTP服务等等。
	*/
	public static void close() {
		// Only a server that init recorded is stopped; the port is then cleared, so calling close
		// again does nothing.
		if (httpServerPort > 0) {
			XOSEmbedNanoHttpServer.stopHttpServer(httpServerPort);
			httpServerPort = 0;
		}
		// After this, methods that read appContext need init to be called again.
		appContext = null;
	}

	/**
	* 附加内部存储区文件路径（从assets复制到的路径）到给定的文件路径（返回新路径）。
	*/
	private static String addDataPathToFileName(String filName) {
		// filName is trimmed, so a null argument throws. Blank input returns defaultPath;
		// otherwise the decoded prefix plus the name without its leading separator is resolved by
		// Util.addDataFilePathToFileName.
		String result;
		filName = filName.trim();
		int length = filName.length();
		if (length <= 0) {
			result = defaultPath;
		}
		else {
			StringBuilder builder;
			String fullFileName;
    		String newPath = PortManager.decodeString("");
    		builder = new StringBuilder(newPath);
    		fullFileName = builder.append(FileUtil.trimStartPathSeparator(filName)).toString();
	    	result = Util.addDataFilePathToFileName(fullFileName);
		}
		return result;
	}

	/**
	* 分享图片到微信朋友圈。
	*/
	public static void shareImageToWechatTimeLine(String filePath) {
		// Same flow as shareImageToWechatFriends with a different fixed target class.
		shareFileToApp(filePath, "");
	}

	/**
	* 分享文本。
	*/
	public static void shareText(String text) {
		// Builds a send intent and wraps it in a chooser so the user picks the receiver; unlike
		// shareTextToWechat, no install check is made.
		Intent shareIntent = new Intent();
		shareIntent.setAction(PortManager.decodeString(""));
		shareIntent.putExtra(PortManager.decodeString(""), text);
		shareIntent.setType(PortManager.decodeString(""));
		String title = PortManager.decodeString("");
		AndroidUtil.getCurrentActivity().startActivity(Intent.createChooser(shareIntent, title));
	}
	
	/**
	* 分享图片。
	*/
	public static void shareImage(String filePath) {
		// Same existence check and temp copy as shareFileToApp, but with no install check, and the
		// receiver is picked from a chooser.
		boolean isExistFile = FileUtil.isExistFile(filePath);
		if (isExistFile) {
			String destPath = copyFileToShareTemp(filePath);
			boolean isEmpty = StringUtil.isEmpty(destPath);
			if (!isEmpty) {
				File file = new File(destPath);
				Uri imageUri = Uri.fromFile(file);
				Intent shareIntent = new Intent();
				shareIntent.setAction(PortManager.decodeString(""));
				shareIntent.setType(PortManager.decodeString(""));
				shareIntent.putExtra(PortManager.decodeString(""), imageUri);
				String title = PortManager.decodeString("");
				AndroidUtil.getCurrentActivity().startActivity(Intent.createChooser(shareIntent, title));
			} else {
				showToast(PortManager.decodeString(""));
			}
		} else {
	        showToast(PortManager.decodeString(""));
		}
	}

	/**
	* 从assets复制文件到数据文件根路径。
	*/
	private static boolean copyAssetsToDataPath(boolean overwrite) {
		// Any exception while listing or copying is printed and reported as false, like a missing
		// context or asset manager.
		boolean result = false;
		if (appContext != null) {
			try {
				AssetManager assetMgr = appContext.getAssets();
				if (assetMgr != null) {
					String external = Util.getDataFileRootPath();
					// FileUtil.getFilePath takes the folder part of the data root path, and that
					// folder becomes the copy target.
					String path = FileUtil.getFilePath(external);
					String srcPath = PortManager.decodeString("");
					result = copyAssets(assetMgr, srcPath, path, overwrite);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	* 附加内部存储区“AppViews”路径到给定的文件名（返回新文件名）。
	*/
	public static String addAppViewsPathToFileName(String fileName) {
		// Result is the WebInfo path, the decoded subfolder, then the name with its leading
		// separator removed. Unlike addDataPathToFileName, whitespace is not trimmed; empty input
		// returns defaultPath.
		String result = defaultPath;
		if (StringUtil.isNotEmpty(fileName)) {
			StringBuilder builder;
			String dirPath;
    		String newFileName;
    		dirPath = Util.getWebInfoPath();
    		builder = new StringBuilder(dirPath);
    		String appViewsPath = builder.append(PortManager.decodeString("")).toString();
    		newFileName = FileUtil.trimStartPathSeparator(fileName);
    		builder = new StringBuilder(appViewsPath);
    		result = builder.append(newFileName).toString();
		}
		return result;
	}

	/**
	* 附加临时存储区路径（扩展存储区的临时存储区路径）到给定的文件名（返回新文件名），并清理其中10天前的过期文件。
	*/
	public static String addExtTempPathToFileName(String fileName) {
		// The decoded temp subfolder plus the name is resolved on external storage; the result is
		// defaultPath for empty input or when storage cannot be reached.
		String xosPath;
		String result = defaultPath;
		StringBuilder builder;
		String newFileName;
		if (StringUtil.isNotEmpty(fileName)) {
    		newFileName = FileUtil.trimStartPathSeparator(fileName);
    		builder = new StringBuilder(PortManager.decodeString(""));
    		xosPath = builder.append(newFileName).toString();
    		result = addExtXOSPathToFileName(xosPath);
		}
		String extPath;
		// The cleanup runs on every call, even for empty input; clearExpirationFile limits real
		// scans to roughly one per day per folder and deletes files older than 10 days.
		extPath = PortManager.decodeString("");
		extPath = addExtXOSPathToFileName(extPath);
		clearExpirationFile(extPath, 10);
		return result;
	}

	/**
	* 附加本地文件http服务的url地址（含端口号）到给定的文件名（返回新文件名）。
	*/
	public static String addLocalURLToFileName(String fileName) {
		String result;
		// A null fileName throws here; blank input returns defaultPath.
		String newFileName = fileName.trim();
		int length = newFileName.length();
		if (length <= 0) {
			result = defaultPath;
		} else {
			StringBuilder builder;
			String localURL = PortManager.decodeString("");
			builder = new StringBuilder(localURL);
    		// The port is appended as a number. Example: port 8080 and "/a/b.html" give the
    		// decoded prefix, "8080", the decoded separator, then "a/b.html".
    		builder = builder.append(httpServerPort);
    		builder = builder.append(PortManager.decodeString(""));
    		builder = builder.append(FileUtil.trimStartPathSeparator(newFileName));
			result = builder.toString();
		}
	    return result;
	}

	/**
	 * Set by init and cleared by close; several helpers here dereference it without a null check,
	 * so they need init to have run first.
	 */
	private static Context appContext = null;

	/**
	* 获取 App 上下文。
	*/
	public static Context getAppContext() {
		return appContext;
	}

	/**
	* 递归复制assets中的文件或目录到目标路径。
	*/
	private static boolean copyAssets(AssetManager assetMgr,
			String srcPath, String destPath, boolean override) {
		// result starts true, so a file skipped because it exists while override is false counts
		// as success.
		boolean result = true;
        try {
        	// Entries returned by list mean srcPath is a directory; an empty array sends srcPath
        	// down the file branch.
        	String[] fileNames = assetMgr.list(srcPath);
        	Integer count = fileNames.length;  
            if (count > 0) {
            	// The target folder is made before the children are copied so that nested files
            	// have a parent.
            	FileUtil.createFolder(destPath);
            	// Reset to false; because count > 0 the loop runs at least once, and each child's
            	// result overwrites it.
            	result = false;
            	for (int j=0; j < count; j++) {
            		String name = fileNames[j];
                	// Trailing separators are trimmed and one decoded separator is added, so
                	// "dir/" and "dir" give the same child path.
                	String newSrcPath = FileUtil.trimEndPathSeparator(srcPath);
                	StringBuilder builder;
                	builder = new StringBuilder(newSrcPath);
            		newSrcPath = builder.append(PortManager.decodeString(""))
            				.append(name).toString();
                	String newDestPath = FileUtil.trimEndPathSeparator(destPath);
                	builder = new StringBuilder(newDestPath);
            		newDestPath = builder.append(PortManager.decodeString(""))
            				.append(name).toString();
            		result = copyAssets(assetMgr, newSrcPath, newDestPath, override);
                    if (!result) {
                    	// Stops at the first failed child: later siblings are not copied, and
                    	// false travels up the recursion.
                    	break;
                    }                		
            	}            		
            } else {
                InputStream inStream = assetMgr.open(srcPath);
                if (inStream != null) {
                	// Existing files are kept when override is false; init passes true so that
                	// version updates replace them.
                	if (override || !FileUtil.isExistFile(destPath)) {
                    	result = FileUtil.streamCopy(inStream, destPath);                		
                	}
                }
            }
        } catch(Exception e) {
            // Any exception from list, open or copy ends this branch with false.
            e.printStackTrace();
            result = false;
        }
		return result;
	}

	/**
	* 递归收集给定目录下的所有目录和文件路径。
	*/
	private static void collectFiles(String parentPath, StringCollection filesColl) {
		boolean isDir;
		// Depth-first: each child's absolute path is added before the method descends into it, so
		// a directory always comes before its contents in filesColl; a non-directory parentPath
		// adds nothing.
		parentPath = FileUtil.trimEndPathSeparator(parentPath);
		File parentFile = new File(parentPath);
		isDir = parentFile.isDirectory();
		if (isDir) {
			String[] fileNames = parentFile.list();
			for (Integer i = 0; i < fileNames.length; i++) {
				String fileName = fileNames[i];
				String filePath = parentPath + PortManager.decodeString("") + fileName;
				File file = new File(filePath);
				filePath = file.getAbsolutePath();
				filesColl.add(filePath);
				isDir = file.isDirectory();
				if (isDir) {
					collectFiles(filePath, filesColl);
				}
			}
		}
	}

	/**
	* 获取所有网站目录和文件集合。
	*/
	public static StringCollection getSiteFiles() {
		// Entries are absolute paths of both folders and files under Util.getSitePath; the site
		// root itself is not included.
		StringCollection filesColl = new StringCollection();
		String parentPath = Util.getSitePath();
		collectFiles(parentPath, filesColl);
		return filesColl;
	}

	/**
	* 复制所有网站文件到给定的目录，复制失败的文件给出提示。
	*/
	public static void copySiteFiles(String destFolder) {
		// A null or empty destFolder does nothing.
		if (StringUtil.isNotEmpty(destFolder)) {
			StringCollection filesColl = getSiteFiles();
			String sitePath = Util.getSitePath();
			int count = filesColl.size();
			String folderPath = FileUtil.trimEndPathSeparator(destFolder);
			for (int i = 0; i < count; i++) {
				String srcPath = filesColl.get(i);
				// Only paths that FileUtil.isExistFile accepts are copied; target folders are made
				// on demand by createParentFolder.
				if (FileUtil.isExistFile(srcPath)) {
					StringBuilder builder;
					builder = new StringBuilder(folderPath);
					// The relative part is cut off by the length of sitePath, so each collected
					// path must begin with sitePath. Example: sitePath "/d/site" and
					// "/d/site/js/a.js" give "js/a.js" after trimming, so the target is
					// destFolder, separator, "js/a.js".
					String destPath = builder.append(PortManager.decodeString(""))
							.append(FileUtil.trimStartPathSeparator(srcPath.substring(sitePath.length())))
							.toString();
					FileUtil.createParentFolder(destPath);
					if (!FileUtil.streamCopy(srcPath, destPath)) {
						// A failed file shows a toast with its target path, and the loop goes on
						// with the next file.
						showToast(destPath + PortManager.decodeString(""));
					}
				}
			}
		}
	}

	/**
	* 附加扩展存储区的XOS路径到给定的文件名（返回新文件名）。
	*/
	public static String addExtXOSPathToFileName(String fileName){
		// Empty input returns defaultPath without checking storage or asking for permissions;
		// otherwise the decoded XOS folder is put in front and the storage builder resolves it.
		String result;
		if (StringUtil.isNotEmpty(fileName)) {
			StringBuilder builder;
			builder = new StringBuilder(PortManager.decodeString(""));
    		result = addExtStoragePathToFileName(builder.append(FileUtil.trimStartPathSeparator(fileName)).toString());
		} else {
			result = defaultPath;
		}
		return result;
	}

	/**
	* 附加外部存储区路径到给定的文件名（返回新文件名）。
	*/
	private static String addExtStoragePathToFileName(String fileName) {
		String result;
		String newFileName = fileName.trim();
		int length = newFileName.length();
		if (length <= 0) {
			result = defaultPath;
		} else {
			boolean has;
			// When the decoded permission is missing, selfPermissionGranted asks for it and this
			// call still returns defaultPath, so the caller has to try again after the grant.
			String permis = PortManager.decodeString("");
			StringBuilder builder;
			has = selfPermissionGranted(permis, true);
			if (has)
			{
	            String state = Environment.getExternalStorageState();  
	            String externalPath = defaultPath;
	            // When the state matches the decoded value, the primary external directory is
	            // used; otherwise a removable volume is tried first, then a non-removable one,
	            // both found by reflection.
	            if (state.equals(PortManager.decodeString(""))) {  
	            	externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	            } else {
	            	externalPath = getStorageVolumePath(true);
		            if (StringUtil.isEmpty(externalPath)) {
		            	externalPath = getStorageVolumePath(false);
		            }
	            }
	            // Example: base "/storage/x" and name "/a.jpg" give "/storage/x", separator,
	            // "a.jpg".
	            if (StringUtil.isNotEmpty(externalPath)) {
	        		builder = new StringBuilder(externalPath);
	        		externalPath = builder.append(PortManager.decodeString(""))
	        				.append(FileUtil.trimStartPathSeparator(newFileName))
	        				.toString();
	            	result = externalPath;
	            } else {
	            	result = defaultPath;
	            }
			}
			else{
				result = defaultPath;
			}
		}
		return result;
	}

	/**
	* 从assets复制文件到WebInfo路径。
	*/
	private static boolean copyAssetsToWebInfo(boolean override) {
		// Copies the decoded asset folder into Util.getWebInfoPath; returns false without
		// appContext or on any exception.
		boolean result = false;
		if (appContext != null) {
			try {
				AssetManager assetMgr = appContext.getAssets();
				if (assetMgr != null) {
					String target = Util.getWebInfoPath();
					String source = PortManager.decodeString("");
					result = copyAssets(assetMgr, source, target, override);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	* 检测给定权限是否被授权（未授权时可请求授权）。
	*/
	@SuppressLint("NewApi")
	public static boolean selfPermissionGranted(String permission, boolean req) {
		// Defaults to true: with no resumed activity, a device below API 23 (M), or a
		// targetSdkVersion below 23, the check is skipped, since runtime permissions apply only
		// when both are at least M.
		boolean result = true;
		Activity activity = AndroidUtil.getCurrentActivity();
		if (activity != null) {
			Context context = activity.getApplicationContext();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int targetVer;
				try {
					targetVer = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					targetVer = 0;
				}
				if (targetVer >= Build.VERSION_CODES.M){
					// The permission argument may hold several names; ConvertUtil.toStringColl
					// splits it and each name is checked on its own.
					StringCollection permsColl = ConvertUtil.toStringColl(permission);
					StringCollection deniedPermsColl = new StringCollection();
					Integer i = 0;
					Integer count = permsColl.size();
					while (i < count) {
						String perm;
						perm = permsColl.get(i);
						boolean granted = (context.checkSelfPermission(perm)
								== PackageManager.PERMISSION_GRANTED);
						if (!granted) {
							deniedPermsColl.add(perm);
						}
						i++;
					}
					if (deniedPermsColl.size() > 0) {
						if (req) {
							// Only the denied names are requested, with request code 1024. The
							// answer arrives later through the activity's permission callback, so
							// this call still returns false.
							activity.requestPermissions(deniedPermsColl.toArray(), 1024);
						}
						result = false;						
					}
				}
			}
		}
		return result;
	}

	/**
	* 获取 WebView JS 交互接口对象集合（名称+对象）。
	*/
	public static RWHashtable getWebViewJavascriptInterfaceHas() {
		// Returns the live map held in the field, so the caller sees every later registration.
		return jsInterfaceMap;
	}

	/**
	* 通过反射获取可移除（或不可移除）的存储卷路径，找不到返回null。
	*/
	@SuppressLint("InlinedApi")
	private static String getStorageVolumePath(boolean removale) {
		// Reflection loads the decoded volume class and its path and removable getters, then calls
		// the decoded list method on StorageManager. The first volume whose removable flag equals
		// removale wins; a reflection failure is printed and the result stays null.
		String result = null;
		Context context;
		context = getAppContext();
		if (context != null) {
			StorageManager storageMgr;
			storageMgr = (StorageManager)context.getSystemService(PortManager.decodeString(""));
			try {
				Class<?> volumeClass;
				volumeClass = Class.forName(PortManager.decodeString(""));  
				Method getVolumePathsMethod;
				getVolumePathsMethod = storageMgr.getClass().getMethod(PortManager.decodeString(""));
				Method getStoragePathMethod;
				getStoragePathMethod = volumeClass.getMethod(PortManager.decodeString(""));			
				Method getIsRemovableMethod;
				getIsRemovableMethod = volumeClass.getMethod(PortManager.decodeString(""));
				Object volumes;
				volumes = getVolumePathsMethod.invoke(storageMgr);
				// Array.getLength works on whatever array type the invoked method returns.
				int length = Array.getLength(volumes);
				String tempResult;
				for (int i=0; i < length; i++) {
					Object volume;
					volume = Array.get(volumes, i);
					tempResult = (String)getStoragePathMethod.invoke(volume);
					boolean isRemovable = (Boolean)getIsRemovableMethod.invoke(volume);
					if (removale == isRemovable) {
						result = tempResult;
						break;
					}
				}
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
			} catch (NoSuchMethodException nsme) {
				nsme.printStackTrace();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			}
		}
		return result;
	}

	/**
	* 检查给定应用（包名）是否已安装。
	*/
	public static boolean isInstallApp(String appPackage) {
		// A null package returns false; otherwise appContext must have been set by init. The
		// installed package list is scanned in order until a package name matches.
		boolean result = false;
		List<PackageInfo> packages = null;
		if (appPackage != null) {
			packages = appContext.getPackageManager()
					.getInstalledPackages(0);
			if (packages != null) {
				for (PackageInfo info : packages) {  
					if ((info != null) && appPackage.equals(info.packageName)) {
						result = true;
						break;
					}
		        }				
			}
		}
		return result;		
	}

	/**
	 * Object name to instance, filled by regWebViewJavascriptInterface and handed out by
	 * getWebViewJavascriptInterfaceHas.
	 */
	private static RWHashtable jsInterfaceMap = new RWHashtable();
	/**
	* 注册 WebView JS 交互接口对象（对象名称+类型）。
	*/
	public static void regWebViewJavascriptInterface(String objName, Class<?> classType) {
		Object object;
		// An instance is made per registration through Util.newInstance. Exceptions are swallowed,
		// so a class that cannot be instantiated is not registered and the caller gets no signal.
		if (StringUtil.isNotEmpty(objName) && (classType != null)) {
			try {
				object = Util.newInstance(classType);
				if (object != null) {
					jsInterfaceMap.put(objName, object);
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Scripts or file names kept in registration order; getWebViewInjectJavaScriptArray hands out
	 * this same array.
	 */
	private static RWArray injectJavaScripts = new RWArray();
	/**
	* 注册 WebView 注入 JS 脚本（扩展JS文件或JS脚本）。
	*/
	public static void regWebViewInjectJavaScript(String fileOrScript) {
		// Null or empty input is ignored.
		if (StringUtil.isNotEmpty(fileOrScript)) {
			injectJavaScripts.add(fileOrScript);
		}
	}

	/**
	* 获取 WebView 注入 JS 脚本（扩展JS文件或JS脚本）列表。
	*/
	public static RWArray getWebViewInjectJavaScriptArray() {
		return injectJavaScripts;
	}

	/**
	 * Loaded lazily by loadStorageMap and kept for the process; null means it has not been loaded
	 * yet.
	 */
	private static RWHashtable storageMap = null;
	/**
	* 从加密的存储文件加载内部存储项（只加载一次）。
	*/
	private static RWHashtable loadStorageMap() {
		// A local map is filled from the file and then published to the field, so even a failed
		// read leaves a loaded map and the file is not read again.
		if (storageMap==null){
			RWHashtable storageMap = new RWHashtable();
			String filePath = addDataPathToFileName(PortManager.decodeString(""));
			String data = FileUtil.streamToString(filePath, StringUtil.getCurEncoding());
			// The file text is Base64 decrypted with Triple DES using the key and IV from
			// CryptoKeys; only a non-empty decrypted result is parsed.
			String decryptData = EncryptUtil.decryptBase64ByDES3(CryptoKeys.getKey(), CryptoKeys.getIv(), data);
			if (decryptData!=null&&decryptData.length()>0){
				JsonValue value = JsonUtil.objToJsonValue(decryptData);
				// Only a JSON object is accepted, and each of its attributes is stored with its
				// value read as a string.
				if ((value != null) && value.isObject()) {
					StringCollection attrNames = value.getValToObject().keys();
					Integer len = attrNames.size();
					Integer i = 0;
					for (i=0;i<len; i++){
						String key = attrNames.get(i);
						String val = value.getAttrValue(key, "").getValToString();
						storageMap.put(key, val);
					}
				}
			}
			AndroidUtil.storageMap = storageMap;
		}
		return storageMap;
	}
	/**
	* 把内部存储项加密保存到存储文件。
	*/
	private static void saveStorageMap(){
		// The whole map is written each time: keys are copied into a new JSON object, which is
		// serialized, encrypted with the same key and IV used for loading, and written over the
		// file. Nothing is saved while the map has not been loaded.
		if (storageMap!=null){
			StringCollection nameColl = storageMap.keysToStrColl();
			JsonValue value = new JsonValue();
			Integer len = nameColl.size();
			Integer i = 0;
			for (i=0;i<len;i++){
				String key=nameColl.get(i);
				String val=(String)storageMap.get(key);
				value.setAttrValue(key, val);
			}
			String filePath = addDataPathToFileName(PortManager.decodeString(""));
			// The parent folder is created so that the first save works on a fresh install.
			FileUtil.createParentFolder(filePath);
			String str = value.toJSONString();
			String encryptStr = EncryptUtil.encryptBase64ByDES3(CryptoKeys.getKey(), CryptoKeys.getIv(), str);
			FileUtil.stringToStream(encryptStr, filePath, StringUtil.getCurEncoding());
		}
	}
	/**
	* 设置内部存储区项的字符串数据。
	*/
	public static boolean setStorageItem(String key, String data) {
		boolean result = false;
		boolean keyIsEmpty = StringUtil.isEmpty(key);
		if (!keyIsEmpty) {
			// Passing null data removes the key instead of storing it.
			if (data == null) {
				result = AndroidUtil.removeStorageItem(key);
			} else {
				RWHashtable storageMap = loadStorageMap();
				storageMap.put(key, data);
				result = true;
				// Saving right after each put keeps the file in step with memory; nothing is
				// batched.
				saveStorageMap();
			}
		}
		return result;
	}
	
	/**
	* 获取内部存储区项的字符串数据。
	*/
	public static String getStorageItem(String key) {
		String result = null;
		boolean keyIsEmpty = StringUtil.isEmpty(key);
		if (!keyIsEmpty) {
			RWHashtable storageMap = loadStorageMap();
			// A missing key returns null.
			result = (String)storageMap.get(key);
		}
		return result;
	}
	
	/**
	* 删除内部存储区项。
	*/
	public static boolean removeStorageItem(String key) {
		boolean result = false;
		boolean keyIsEmpty = StringUtil.isEmpty(key);
		if (!keyIsEmpty) {
			RWHashtable storageMap = loadStorageMap();
			// Removing an absent key still rewrites the file and returns true.
			storageMap.remove(key);
			result = true;
			saveStorageMap();
		}
		return result;
	}

	/**
	 * Per folder, the time in milliseconds of the last cleanup started by clearExpirationFile.
	 */
	private static RWHashtable clearTimestamps = new RWHashtable();

	/**
	* 清除给定文件夹路径内所有过期（最后修改距今超过给定天数）的文件，同一文件夹最多每天清除一次。
	*/
	public static void clearExpirationFile(String folderPath, int days) {
		DateTime now = DateTime.now();
		Long nowTimeStamp = now.getTime();
		Long timeStamp;
		// The first call for a folder records now and cleans; later calls clean again only when
		// DateTime.toDays of the elapsed time is more than 1.
		Object timeStampObj = AndroidUtil.clearTimestamps.get(folderPath);
		boolean clearFlag;
		if (timeStampObj == null) {
			AndroidUtil.clearTimestamps.put(folderPath, nowTimeStamp);
			clearFlag = true;
		} else {
			timeStamp = (Long) timeStampObj;
			Long difference = nowTimeStamp - timeStamp;
			if (DateTime.toDays(difference) > 1) {
				// The timestamp is updated before the scan, so a scan that throws is not run again
				// until the interval has passed.
				AndroidUtil.clearTimestamps.put(folderPath, nowTimeStamp);
				clearFlag = true;
			} else {
				clearFlag = false;
			}
		}
		if (clearFlag) {
			long createTime;
			DateTime dateTime = DateTime.now();
			Integer i, count;
			String path;
			boolean isEx;
			String temp = FileUtil.trimEndPathSeparator(folderPath);
			StringBuilder builder;
			builder = new StringBuilder(temp);
			// A decoded pattern is appended to the folder before FileUtil.findFiles lists the
			// candidates.
			temp = builder.append(PortManager.decodeString("")).toString();
			StringCollection filesColl = FileUtil.findFiles(temp, true, -1);
			i = 0;
			count = filesColl.size();
			while (i < count) {
				path = filesColl.get(i);
				isEx = FileUtil.isExistFile(path);
				if (isEx) {
					File file;
					file = new File(path);
					// Age is measured from lastModified, not from creation time, against a second
					// now taken for this scan.
					createTime = file.lastModified();
					DateTime fileDateTime = new DateTime(createTime);
					Long difference = dateTime.getTime() - fileDateTime.getTime();
					// A file is deleted when its age in DateTime.toDays units is more than days;
					// an equal age is kept. Example: with days 10, a toDays result of 10 keeps the
					// file and 11 deletes it.
					if (DateTime.toDays(difference) > days) {
						FileUtil.deleteFile(path);
					}
				}
				i++;
			}			
		}
	}

	/**
	* 附加长期临时存储区路径到给定的文件名（返回新文件名），并清理其中50天前的过期文件。
	*/
	static String addLongTermTempPathToFileName(String fileName) {
		String xosPath;
		String result = defaultPath;
		StringBuilder builder;
		String newFileName;
		if (StringUtil.isNotEmpty(fileName)) {
    		newFileName = FileUtil.trimStartPathSeparator(fileName);
    		// Same flow as addExtTempPathToFileName, with its own decoded subfolder and a 50-day
    		// limit for the cleanup.
    		builder = new StringBuilder(PortManager.decodeString(""));
    		xosPath = builder.append(newFileName).toString();
    		result = addExtXOSPathToFileName(xosPath);
		}
		String extPath;
		extPath = PortManager.decodeString("");
		extPath = addExtXOSPathToFileName(extPath);
		clearExpirationFile(extPath, 50);
		return result;
	}


	/**
	* 清空分享临时文件夹后复制文件到其中，成功返回目标文件路径，否则返回空字符串。
	*/
	private static String copyFileToShareTemp(String fileName) {
		// The target is the share folder on external storage plus only the source file name, so
		// two sources with the same name map to the same target.
		String result = defaultPath;
		StringBuilder builder;
		builder = new StringBuilder(PortManager.decodeString(""));
		String targetFileName = builder.append(FileUtil.getFileName(fileName)).toString();
		String destPath = addExtXOSPathToFileName(targetFileName);
		String fileDirPath = addExtXOSPathToFileName(PortManager.decodeString(""));
		// The share folder is cleared first so that earlier shared copies do not pile up.
		FileUtil.deleteFolder(fileDirPath, true, false);
		// If the copy fails, the result stays defaultPath, which the share methods turn into a
		// toast.
		boolean isCopy = FileUtil.streamCopy(fileName, destPath);
		if (isCopy) {
			result = destPath;
		}
		return result;
	}

	/**
	* 在媒体库中登记图片文件后打开拍照界面。
	*/
	private static void insertImageToMediaStore(String fileName) {
		try {
				ContentValues contentValues;
				contentValues = new ContentValues(1);
				contentValues.put(PortManager.decodeString(""), PortManager.decodeString(""));
				contentValues.put(PortManager.decodeString(""), fileName);
				Uri imageUri;
        		// On Android N and later, a file Uri handed to another app raises
        		// FileUriExposedException for apps that target N, so showTakePhotoToFolder takes
        		// this content Uri route there.
        		Activity activity = AndroidUtil.getCurrentActivity();
        		ContentResolver resolver;
        		resolver = activity.getContentResolver();
				// The inserted row carries the target path. insert may return null, in which case
				// the capture intent starts without an output extra.
				imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				Intent i;
				i = new Intent(PortManager.decodeString(""));
				// The read and write grants let the camera app write to the content Uri.
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				if (imageUri != null) {
					i.putExtra(PortManager.decodeString(""), imageUri);
					i.putExtra(PortManager.decodeString(""), 1);
				}
				// Request code 800002 is also used by the pre-N branch of showTakePhotoToFolder,
				// so the result handler gets the same code either way. Any exception, including
				// the lack of a resumed activity, is swallowed and no camera opens.
				AndroidUtil.getCurrentActivity().startActivityForResult(i, 800002);
		} catch (Exception e) {
		}
	}

	/**
	* 分享文本到微信。
	*/
	public static void shareTextToWechat(String text) {
		// The install is checked first; the NEW_TASK flag and the explicit component send the text
		// straight to that app without a chooser.
		boolean isInstall = isInstallApp("");
		if (isInstall) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(PortManager.decodeString(""));
			shareIntent.setType(PortManager.decodeString(""));
			shareIntent.putExtra(PortManager.decodeString(""), text);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName comp = new ComponentName("", "");
			shareIntent.setComponent(comp);
			AndroidUtil.getCurrentActivity().startActivity(shareIntent);
		} else {
			showToast(PortManager.decodeString(""));
		}
	}

	/**
	* 检测是否Pad（屏幕对角线不小于6英寸）。
	*/
	public static boolean isPad() {
		// Physical size per axis is pixels divided by dpi, then combined by Pythagoras. Example:
		// 1080x1920 at 480 dpi gives 2.25 and 4 inches, a diagonal of about 4.59, so false;
		// 1600x2560 at 320 dpi gives 5 and 8, about 9.43, so true.
		WindowManager wm = (WindowManager) getCurrentActivity()
				.getSystemService(PortManager.decodeString(""));
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
		double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches >= 6.0;
	}

	/**
	* 把整数形式（低字节在前）的IPv4地址转为点分字符串。
	*/
	private static String ipToString(int ipAddress) {
		// The int holds the first octet in its lowest byte. Example: 0x0101A8C0 gives a = 0xC0 =
		// 192, b = 0xA8 = 168, c = 1 and d = 1, joined in that order by the decoded separator.
		int a, b, c, d;
		int mask;
		mask = 0xff;
		a = ipAddress & mask;
		ipAddress >>= 8;
		b = ipAddress & mask;
		ipAddress >>= 8;	
		c = ipAddress & mask;
		ipAddress >>= 8;	
		// >>= shifts in sign bits, but the 0xff mask keeps each octet between 0 and 255, even when
		// the top byte is 128 or more.
		d = ipAddress & mask;
		StringBuilder builder;
		builder = new StringBuilder();
		String ipStr;
		ipStr = builder.append(a).append(PortManager.decodeString(""))
			.append(b).append(PortManager.decodeString(""))
			.append(c).append(PortManager.decodeString(""))
			.append(d).toString();
		return ipStr;
	}

	/**
	* 判断当前网络是否为wifi。
	*/
	public static boolean isWifi() {
		int networkType;
		networkType = AndroidUtil.getNetworkType();
		// true only for type 1; a denied permission or no active network gives 0 and so false.
		boolean result = (networkType == 1);
		return result;
	}

	/**
	* 获取当前网络类型：1 为wifi，2 为移动网络，其他情况为 0。
	*/
	public static int getNetworkType() {
    	int type;
    	type = 0;
    	boolean has;
    	String networkPermis = PortManager.decodeString("");
		// Without the decoded permission (asked for here when missing) or a resumed activity the
		// result is 0; network types other than mobile and wifi, such as ethernet, also give 0.
		has = selfPermissionGranted(networkPermis, true);
		if (has)
		{
	    	Activity activity;
	    	activity = AndroidUtil.getCurrentActivity();
	    	if (activity != null)
	    	{
	    	    ConnectivityManager connectivityMgr;
	    	    connectivityMgr = (ConnectivityManager) activity.getSystemService(PortManager.decodeString(""));   
	    	    NetworkInfo activeNetInfo;
	    	    activeNetInfo = connectivityMgr.getActiveNetworkInfo();
	    	    if (activeNetInfo != null)
	    	    {
	        	    int networkType;
	        	    networkType = activeNetInfo.getType();
	        	    if (networkType == ConnectivityManager.TYPE_MOBILE)
	        	    {
	        	    	type = 2;
	        	    }
	        	    else if (networkType == ConnectivityManager.TYPE_WIFI)
	        	    {
	        	    	type = 1;
	        	    }
	    	    }
	    	}			
		}

    	return type;
	}

	/**
	* 获取当前客户端的IP地址。
	*/
	@SuppressWarnings("deprecation")
	public static String getClientIP() {
		String ipStr = null;
		int networkType;
		networkType = AndroidUtil.getNetworkType();
		// Mobile data: all interfaces are scanned and the first non-loopback IPv4 address is
		// returned at once, skipping the rest.
		if (networkType == 2) {
			try {
				String permis = PortManager.decodeString("");
				boolean has = selfPermissionGranted(permis, true);
				if (has) {
					Enumeration<NetworkInterface> networkInterfaces = 
							NetworkInterface.getNetworkInterfaces();
					for (; networkInterfaces.hasMoreElements();) {
						NetworkInterface networkInterface; 
						networkInterface = networkInterfaces.nextElement();
						Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
						for (; inetAddresses.hasMoreElements();) {
							InetAddress inetAddress;
							inetAddress = inetAddresses.nextElement();
							if (!inetAddress.isLoopbackAddress()) {
								if (inetAddress instanceof Inet4Address) {
									return inetAddress.getHostAddress();
								}
							}
						}
					}
				}
			} catch (SocketException msee) {
				msee.printStackTrace();
			}
		} else if (networkType == 1) {
			boolean has;
			String wifiPermis = PortManager.decodeString("");
			has = selfPermissionGranted(wifiPermis, true);
			if (has) {
				Context context = AndroidUtil.getAppContext();
				if (context != null) {
					WifiManager wifiMgr = (WifiManager)
							context.getSystemService(PortManager.decodeString(""));
					WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					int ipAddress = wifiInfo.getIpAddress();
					ipStr = ipToString(ipAddress);
				}
			}
		}
		return ipStr;
	}
	/**
	* 打开wifi设置页面。
	*/
	public static void showWifiSet(){
		// Needs a resumed activity; getCurrentActivity returns null otherwise and this call
		// throws.
		Intent intent = new Intent(PortManager.decodeString(""));
		AndroidUtil.getCurrentActivity().startActivity(intent);
	}
	/**
	* 获得应用版本号，失败返回-1。
	*/
	public static int getAppVersion(){
		// -1 when the package lookup fails, shown together with a toast of the error message; a
		// null context throws instead.
		int versionCode=-1;
		try {
			String packageName=getAppPackageName();
			PackageManager manager = getAppContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			String errorMsg=PortManager.decodeString("")+e.getMessage();
			showToast(errorMsg);
		}
		return versionCode;
	}
	/**
	* 获得应用包名。
	*/
	public static String getAppPackageName() {
		String result=null;
		// Throws when init has not run or close has cleared the context.
		result=getAppContext().getPackageName();
		return result;
	}
	/**
	* 获得应用版本名称。
	*/
	public static String getAppVersionName(){
		// On lookup failure the initial value is returned after a toast of the error message.
		String versionName="";
		try {
			String packageName=getAppPackageName();
			PackageManager manager = getAppContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			String errorMsg=PortManager.decodeString("")+e.getMessage();
			showToast(errorMsg);
		}
		return versionName;
	}
	/**
	* 用浏览器打开给定的url，成功返回true，否则返回false。
	*/
	public static boolean showWebBrowser(String url) {
		// Only ActivityNotFoundException is caught and turned into a toast; an empty url shows a
		// different toast and returns false.
		boolean result = false;
		if (StringUtil.isNotEmpty(url)) {
			try {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(PortManager.decodeString(""), uri);
				AndroidUtil.getCurrentActivity().startActivity(i);
				result = true;
			} catch (ActivityNotFoundException e) {
		        showToast(PortManager.decodeString(""));
			}
		} else {
	        showToast(PortManager.decodeString(""));
		}
		return result;
	}

	/**
	* 获取当前显示界面（未暂停）的Activity对象。
	*/
	public static Activity getCurrentActivity() {
		// Reflection on a decoded class: a static method gives the current thread object, and a
		// private map field on it holds one record per activity.
		Activity result;
		result = null;
		try {
			Class<?> activityThreadClass;
			Method currentActivityThreadMethod;
			activityThreadClass = Class.forName(PortManager.decodeString(""));
			currentActivityThreadMethod = activityThreadClass.getMethod(PortManager.decodeString(""));
			Object activityThread;
			// The decoded static method is invoked with a null receiver, as a static call
			// requires.
			activityThread = currentActivityThreadMethod.invoke(null);
			Field activitiesField;
			activitiesField = activityThreadClass
					.getDeclaredField(PortManager.decodeString(""));
			activitiesField.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<Object, Object> activities;
			activities = (Map<Object, Object>) activitiesField.get(activityThread);
			// Records are visited in map order, and the first whose decoded paused flag is false
			// supplies the activity. With several unpaused activities the pick depends on that
			// order; any failure returns null.
			for (Object activityRecord : activities.values()) {
				Class<?> activityRecordClass;
				activityRecordClass = activityRecord.getClass();
				Field pausedField;
				pausedField = activityRecordClass.getDeclaredField(PortManager.decodeString(""));
				pausedField.setAccessible(true);
				boolean paused;
				paused = pausedField.getBoolean(activityRecord);
				if (!paused) {
					Field activityField;
					activityField = activityRecordClass
							.getDeclaredField(PortManager.decodeString(""));
					activityField.setAccessible(true);
					result = (Activity) activityField.get(activityRecord);
					break;
				}
			}
			
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	* 显示消息型对话框。
	*/
	public static boolean showMessage(Activity activity, String message, OnClickCallback callback) {
		// The dialog work is posted to the UI thread; true means it was posted, not that the user
		// has seen or closed it.
		boolean result = false;
		if (activity != null) {
			activity.runOnUiThread(new MessageDialogRunnable(activity, message, callback));
			result = true;
		}
		return result;
	}

	/**
	* 显示确认型对话框。
	*/
	public static boolean showConfirm(Activity activity, String message, OnClickCallback ok, OnClickCallback cancel) {
		// Same posting rule as showMessage; ok and cancel go to the runnable unchanged.
		boolean result = false;
		if (activity != null) {
			activity.runOnUiThread(new ConfirmDialogRunnable(
					activity, message, ok, cancel));
			result = true;
		}
		return result;
	}
	
	static ProgressDialog progressDialog = null;
	/**
	* 显示加载等待框。
	*/
	public static void showLoading(String message) {
		// Without a resumed activity nothing is shown and nothing is reported.
		Activity activity = AndroidUtil.getCurrentActivity();
		if (activity != null){
			activity.runOnUiThread(new ShowLoadingRunnable(activity, message));
		}
	}
	/**
	* 隐藏加载等待框。
	*/
	public static void hideLoading() {		
		// Posting to the UI thread keeps the hide after a showLoading posted earlier on the same
		// activity.
		Activity activity = AndroidUtil.getCurrentActivity();
		if (activity != null) {
			activity.runOnUiThread(new HideLoadingRunnable());
		}	
	}

	/**
	* 显示轻量提示。
	*/
	public static void showToast(String text) {
		// Goes to the overload below, which drops the call when there is no resumed activity.
		Activity activity = AndroidUtil.getCurrentActivity();
		showToast(activity, text);
	}
	/**
	* 获取剪切板上的文字
	*/
	@SuppressLint("NewApi")
	public static String getClipboardText(){
		// Only the first clip item is read. An empty clipboard keeps the initial value, and any
		// exception, such as a null item text or a missing context, is swallowed with the same
		// result.
		String text="";
		try{
				Context context;
				context = AndroidUtil.getAppContext();
				ClipboardManager clipboardMgr;
				clipboardMgr = (ClipboardManager)context.getSystemService(PortManager.decodeString(""));
				ClipData data;
				data = clipboardMgr.getPrimaryClip();
				if ((data != null) && (data.getItemCount() > 0))
				{
						ClipData.Item item;
						CharSequence itemText;
						item = data.getItemAt(0);
						itemText = item.getText();
						text = itemText.toString();
				}	
		}
		catch(Exception e)
		{
		}
		return text;
	}
	/**
	* 用户拍照，照片保存到给定文件夹（文件夹不存在时保存到临时文件）。
	*/
	public static void showTakePhotoToFolder(String folderPath, String successCallback, String failCallback) {
		// Needs a resumed ActivityXOS and the decoded permission; otherwise nothing happens and
		// neither callback is stored.
		Activity activity = AndroidUtil.getCurrentActivity();
		if ((activity != null) && (activity instanceof ActivityXOS)
				&& selfPermissionGranted(PortManager.decodeString(""), true)) {
			ActivityXOS activityXOS = (ActivityXOS)activity;
			// Both callback names and the final file path are stored on the activity before the
			// camera starts, so its result handler can find them.
			JsonValue paramValue = new JsonValue();
			paramValue.setAttrValue(PortManager.decodeString(""), successCallback);
			paramValue.setAttrValue(PortManager.decodeString(""), failCallback);
			String filePath = "";
			if (StringUtil.isNotEmpty(folderPath)) {
				// When the folder exists, the name is the decoded prefix, the time without
				// separators, and the decoded suffix inside it; a missing or empty folder falls
				// back to buildTakePhotoTempFileName.
				if (FileUtil.isExistFolder(folderPath)) {
					DateTime dateTime = DateTime.now();
					String timeStr = ConvertUtil.dateTimeToNoSplitString(dateTime);
					StringBuilder builder;
					builder = new StringBuilder(PortManager.decodeString(""));
					timeStr = builder.append(timeStr)
							.append(PortManager.decodeString("")).toString();
					builder = new StringBuilder(FileUtil.trimEndPathSeparator(folderPath));
					filePath = builder.append(PortManager.decodeString(""))
							.append(timeStr).toString();
				}
			}
			if (StringUtil.isEmpty(filePath)){
				filePath = AndroidUtil.buildTakePhotoTempFileName();
			}
			paramValue.setAttrValue(PortManager.decodeString(""), filePath);
			activityXOS.setActivityResultParam(paramValue);
			// API 24 (N) and later use the MediaStore content Uri; older versions pass a file Uri
			// directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){  
				insertImageToMediaStore(filePath);
			} else {
				Intent i;
				i = new Intent(PortManager.decodeString(""));
				File toFile = new File(filePath);
				Uri uri = Uri.fromFile(toFile);
				i.putExtra(PortManager.decodeString(""), uri);
				activity.startActivityForResult(i, 800002);
			}
		}
	}

	/**
	* 打开系统设置页面。
	*/
	public static void showSystemSet(){
		// Needs a resumed activity; getCurrentActivity returns null otherwise and this call
		// throws.
		Intent intent = new Intent(PortManager.decodeString(""));
		AndroidUtil.getCurrentActivity().startActivity(intent);
	}

	/**
	* 显示系统内置拍照页面。
	*/
	public static void showTakePhoto(String successCallback, String failCallback) {
		// The temp name is passed as the folderPath argument of showTakePhotoToFolder.
		String tempPath = buildTakePhotoTempFileName();
		AndroidUtil.showTakePhotoToFolder(tempPath, successCallback, failCallback);
	}

	/**
	* 快捷显示消息型对话框，成功返回true，否则返回false。
	*/
	public static boolean showMessage(String message, OnClickCallback callback) {
		// Returns false when no activity is resumed.
		Activity activity = AndroidUtil.getCurrentActivity();
		return showMessage(activity, message, callback);
	}

	/**
	* 快捷显示消息型对话框，成功返回true，否则返回false。
	*/
	public static boolean showMessage(String message) {
		// Same as the overload above with no callback.
		Activity activity = AndroidUtil.getCurrentActivity();
		return showMessage(activity, message, null);
	}
	
	/**
	* 快捷显示确认型对话框，成功返回true，否则返回false。
	*/
	public static boolean showConfirm(String message, OnClickCallback ok, OnClickCallback cancel) {
		// Returns false when no activity is resumed.
		Activity activity = AndroidUtil.getCurrentActivity();
		return showConfirm(activity, message, ok, cancel);
	}

	/**
	* 在给定的Activity上显示轻量提示。
	*/
	public static void showToast(Activity activity, String text) {
		// Null or empty text and a missing activity are ignored; posting to the UI thread lets
		// background threads call this.
		if ((activity != null) && (text != null) && (text.length() > 0)) {
			activity.runOnUiThread(new ToastRunnable(activity, text));
		}
	}
	
	/**
	* 生成拍照临时文件名（先删除已存在的同名文件）。
	*/
	public static String buildTakePhotoTempFileName() {
		// The name is the decoded prefix, the current time without separators and the decoded
		// suffix, resolved in the external temp folder, which also runs its 10-day cleanup. The
		// parent is created and any leftover file of that name removed, so the camera writes a new
		// file.
		String fileName = defaultPath;
		DateTime now = DateTime.now();
		String dateTimeStr = ConvertUtil.dateTimeToNoSplitString(now);
		StringBuilder builder;
		builder = new StringBuilder(PortManager.decodeString(""));
		builder = builder.append(dateTimeStr);
		builder = builder.append(PortManager.decodeString(""));
		fileName = builder.toString();
		fileName = addExtTempPathToFileName(fileName);
		FileUtil.createParentFolder(fileName);
		FileUtil.deleteFile(fileName);
		return fileName;
	}

	/**
	* 显示图片选择界面，选择结果从onActivityResult给定回掉。
	*/
	public static void showImagePick(String successCallback, int pickCount, String failCallback) {
		// A resumed ActivityXOS is required, or a toast is shown. A missing permission is
		// requested, and then the picker is not opened.
		Activity activity = AndroidUtil.getCurrentActivity();
		if ((activity != null) && (activity instanceof ActivityXOS)) {
			if (selfPermissionGranted(PortManager.decodeString(""), true)) {
				ActivityXOS activityXOS = (ActivityXOS)activity;
				JsonValue paramValue = new JsonValue();
				paramValue.setAttrValue(PortManager.decodeString(""), successCallback);
				paramValue.setAttrValue(PortManager.decodeString(""), failCallback);
				activityXOS.setActivityResultParam(paramValue);
				Intent i = new Intent(activity, ImagePickActivity.class);
				// pickCount goes to ImagePickActivity as an extra. Request code 800001 is shared
				// with showVideoPick and showPickPhotoFromGallery, so the result handler gets the
				// same code for all three.
				i.putExtra(PortManager.decodeString(""), pickCount);
				activity.startActivityForResult(i, 800001);
			}
		} else {
			showToast(PortManager.decodeString(""));
		}
	}

	/**
	* 显示视频选择界面，选择结果从onActivityResult给定回掉。
	*/
	public static void showVideoPick(String successCallback, int pickCount, String failCallback) {
		// Same flow as showImagePick, but opening VideoPickActivity with the same request code
		// 800001.
		Activity activity = AndroidUtil.getCurrentActivity();
		if ((activity != null) && (activity instanceof ActivityXOS)) {
			if (selfPermissionGranted(PortManager.decodeString(""), true)) {
				ActivityXOS activityXOS = (ActivityXOS)activity;
				JsonValue paramValue = new JsonValue();
				paramValue.setAttrValue(PortManager.decodeString(""), successCallback);
				paramValue.setAttrValue(PortManager.decodeString(""), failCallback);
				activityXOS.setActivityResultParam(paramValue);
				Intent i = new Intent(activity, VideoPickActivity.class);
				i.putExtra(PortManager.decodeString(""), pickCount);
				activity.startActivityForResult(i, 800001);
			}
		} else {
			showToast(PortManager.decodeString(""));
		}
	}

	/**
	* 显示相册界面，选择结果从onActivityResult给定回掉。
	*/
	public static void showPickFileFromGallery(String type, String callback) {
		// Unlike the pickers, this stores the type and a single callback, and it uses request code
		// 800003 with a chooser over a decoded type and action.
		Activity activity;
		activity = AndroidUtil.getCurrentActivity();
		if ((activity != null) && (activity instanceof ActivityXOS)
				&& selfPermissionGranted(PortManager.decodeString(""), true)) {
			ActivityXOS activityXOS;
			activityXOS = (ActivityXOS)activity;
			JsonValue paramValue = new JsonValue();
			paramValue.setAttrValue(PortManager.decodeString(""), type);
			paramValue.setAttrValue(PortManager.decodeString(""), callback);
			activityXOS.setActivityResultParam(paramValue);
			Intent i;
			i = new Intent();
			i.setType(PortManager.decodeString(""));
			i.setAction(PortManager.decodeString(""));  
			String title;
			title = PortManager.decodeString("");
			Intent chooser;
			chooser = Intent.createChooser(i, title);
			activity.startActivityForResult(chooser, 800003);
		}
	}

	/**
	* 显示相册界面，选择结果从onActivityResult给定回掉。
	*/
	public static void showPickPhotoFromGallery(String photoType, String callback) {
		// Same as showPickFileFromGallery, but with request code 800001, which it shares with the
		// image and video pickers.
		Activity activity;
		activity = AndroidUtil.getCurrentActivity();
		if ((activity != null) && (activity instanceof ActivityXOS)
				&& selfPermissionGranted(PortManager.decodeString(""), true)) {
			ActivityXOS activityXOS;
			activityXOS = (ActivityXOS)activity;
			JsonValue paramValue = new JsonValue();
			paramValue.setAttrValue(PortManager.decodeString(""), photoType);
			paramValue.setAttrValue(PortManager.decodeString(""), callback);
			activityXOS.setActivityResultParam(paramValue);
			Intent i;
			i = new Intent();
			i.setType(PortManager.decodeString(""));
			i.setAction(PortManager.decodeString(""));
			String title;
			title = PortManager.decodeString("");
			Intent chooser;
			chooser = Intent.createChooser(i, title);
			activity.startActivityForResult(chooser, 800001);
		}
	}

	/**
	* 获取当前位置（经度和纬度），获取失败时返回上次的位置。
	*/
	@SuppressLint("NewApi")
	public static String getCurrentLocationPos() {
		// Uses last known fixes only and makes no new request: the first decoded provider is
		// tried, and the second only when the first is not listed or has no fix.
		String permis = PortManager.decodeString("");
		if (selfPermissionGranted(permis, true)) {
			LocationManager locationMgr = (LocationManager) getAppContext()
					.getSystemService(PortManager.decodeString(""));
			List<String> providers = locationMgr.getProviders(true);
			Location location = null;
			if (providers.contains(PortManager.decodeString(""))) {
				location = locationMgr.getLastKnownLocation(PortManager.decodeString(""));
			}
			if ((location == null) && providers.contains(PortManager.decodeString(""))) {
				location = locationMgr.getLastKnownLocation(PortManager.decodeString(""));
			}
			if (location != null) {
				// Stored as longitude, separator, latitude, in that order.
				currentLocationPos = location.getLongitude() + PortManager.decodeString("") + location.getLatitude();
			} else {
				showToast(PortManager.decodeString(""));
			}
		}
		// A missing permission also returns the previous value, without a toast.
		return currentLocationPos;
	}

	/**
	* 拨打给定电话号码（未授权时打开拨号界面），成功返回true，否则返回false。
	*/
	public static boolean callPhone(String phoneNumber) {
		// One of two decoded actions is chosen by whether the permission is held, and
		// selfPermissionGranted also requests it. true means an intent was started, not that a
		// call was made.
		boolean result = false;
		if (!StringUtil.isEmpty(phoneNumber)) {
			Intent intent = selfPermissionGranted(PortManager.decodeString(""), true)
					? new Intent(PortManager.decodeString(""))
					: new Intent(PortManager.decodeString(""));
			intent.setData(Uri.parse(PortManager.decodeString("") + phoneNumber));
			AndroidUtil.getCurrentActivity().startActivity(intent);
			result = true;
		}
		return result;
	}

	/**
	* 打开联系人页面。
	*/
	public static boolean showLinkMan() {
		// Returns true whenever it returns; with no resumed activity it throws instead.
		Intent intent = new Intent(PortManager.decodeString(""));
		AndroidUtil.getCurrentActivity().startActivity(intent);
		return true;
	}

	/**
	* 对给定的图片文件进行缩放。
	*/
	public static boolean imageFileZoom(String srcPath, String destPath, double per) {
		// Loads the image, scales it by per, saves it, then recycles the scaled bitmap and the
		// source. false for empty paths, a missing permission, or any step that gives null or
		// fails to save.
		boolean resultFlag = false;
		
		if (!StringUtil.isEmpty(srcPath) && !StringUtil.isEmpty(destPath)) {
			String permisName = PortManager.decodeString("");
			boolean isGrant = selfPermissionGranted(permisName, true);
			if (isGrant) {
				Bitmap bitmap = BitmapUtil.getBitmapFile(srcPath);
				if (bitmap != null) {
					Bitmap zoomBitmap = BitmapUtil.imageZoom(bitmap, per);
					if (zoomBitmap != null) {
						resultFlag = BitmapUtil.saveFile(destPath, zoomBitmap);
						BitmapUtil.doRecycledIfNot(zoomBitmap);
					}
					BitmapUtil.doRecycledIfNot(bitmap);
				}
			}
		}
		return resultFlag;
	}

	/**
	* 对给定的图片文件进行缩放，并返回base64表示。
	*/
	public static String imageFileZoomToBase64(String path, double per) {
		// No permission check here, unlike imageFileZoom; both bitmaps are recycled after
		// encoding.
		String result = "";
		if (!StringUtil.isEmpty(path)) {
			Bitmap bitmap = BitmapUtil.getBitmapFile(path);
			if (bitmap != null) {
				Bitmap zoomBitmap = BitmapUtil.imageZoom(bitmap, per);
				if (zoomBitmap != null) {
					result = BitmapUtil.imageToBase64(zoomBitmap);
					BitmapUtil.doRecycledIfNot(zoomBitmap);
				}
				BitmapUtil.doRecycledIfNot(bitmap);
			}
		}
		return result;
	}

	/**
	* 对给定的图片文件，返回base64表示。
	*/
	public static String imageFileToBase64(String path) {
		// A null from BitmapUtil is replaced by the initial value, so this method never returns
		// null.
		String result = "";
		if (!StringUtil.isEmpty(path)) {
			result = BitmapUtil.imageToBase64(path);
			if (result == null) {
				result = "";
			}
		}
		return result;
	}
	/*
	* 设置剪贴板文本。
	*/
	@SuppressLint("NewApi")
	public static void setClipboardText(String text, boolean showToast) {
		// The decoded label goes with the text as a plain clip. The success and failure toasts
		// appear only when showToast is true, and failures are printed either way.
		try {
			Context context;
			context = AndroidUtil.getAppContext();
			ClipboardManager clipboardMgr;
			clipboardMgr = (ClipboardManager)context.getSystemService(PortManager.decodeString(""));
			ClipData data;
			data = ClipData.newPlainText(PortManager.decodeString(""), text);
			clipboardMgr.setPrimaryClip(data);
			if (showToast) {
				AndroidUtil.showToast(PortManager.decodeString(""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			String errorMsg;
			if (showToast) {
				errorMsg=PortManager.decodeString("")+e.getMessage();
				AndroidUtil.showToast(errorMsg);
			}
			
		}
	}
}
