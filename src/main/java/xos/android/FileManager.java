/*
 * Queries the media store for image, audio or video rows and the package manager for installed
 * apps, and returns each result as a JSON array of objects. getImageFolders reuses the image query
 * and groups those rows by parent directory. When no app context exists, every method returns an
 * empty array instead of failing.
 */
package xos.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import xos.json.JsonArray;
import xos.json.JsonValue;
import xos.lang.XListHash;

/**
 * Lists the device's media files (through the media store) and installed apps as JSON.
 */
public final class FileManager {
	/**
	 * Type codes for getFilesByType. Each code selects one external media store table.
	 */
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_VIDEO = 2;

	/**
	 * Any code other than audio or video falls through to images, so an out-of-range type such as
	 * 7 lists images.
	 */
	private static Uri getTypeUri(int type) {
		Uri uri;
		switch (type) {
		case TYPE_AUDIO:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case TYPE_VIDEO:
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		default:
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		}
		return uri;
	}

	/**
	 * The files of the given type (0 images, 1 audio, 2 video), newest first: [{path, name, size}].
	 */
	public static JsonValue getFilesByType(int type) {
		// Starts as an empty array, which is returned unchanged when there is no context or the
		// query gives no cursor.
		JsonValue result = new JsonValue(new JsonArray());
		Context context = AndroidUtil.getAppContext();
		if (context != null) {
			// The column order here fixes the indexes read below: 0 is path, 1 is name, 2 is size.
			String[] columns = new String[] { MediaStore.MediaColumns.DATA,
					MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE };
			// Rows are sorted by last-modified time, newest first. Items are appended in that
			// order, so the JSON array keeps it.
			Cursor cursor = context.getContentResolver().query(getTypeUri(type), columns, null, null,
					MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			// The query can return null, for example when the provider is unavailable; that case
			// yields the empty array.
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						JsonValue item = new JsonValue();
						item.setAttrValue("path", cursor.getString(0));
						item.setAttrValue("name", cursor.getString(1));
						item.setAttrValue("size", cursor.getLong(2));
						result.appendArrItem(item);
					}
				} finally {
					// Closed in finally, so the cursor is released even if reading a row throws.
					cursor.close();
				}
			}
		}
		return result;
	}

	public static JsonValue getMusics() {
		return getFilesByType(TYPE_AUDIO);
	}

	public static JsonValue getVideos() {
		return getFilesByType(TYPE_VIDEO);
	}

	/**
	 * The folders holding images: [{name, path, count}], each with its images in "files" when
	 * withFiles is true.
	 */
	public static JsonValue getImageFolders(boolean withFiles) {
		// Maps each folder path to a JSON array of that folder's image items.
		XListHash folderFiles = new XListHash();
		// Images arrive newest first, so each folder's files keep that order.
		JsonArray images = getFilesByType(TYPE_IMAGE).getValToArray();
		int count = images.size();
		for (int i = 0; i < count; i++) {
			JsonValue image = images.get(i);
			// The folder is the path's parent: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". A path
			// with no directory part, such as "a.jpg" or a missing path, gives null and that image
			// is skipped.
			String folderPath = new File(image.getAttrValue("path", "").getValToString()).getParent();
			if (folderPath != null) {
				JsonValue files = (JsonValue) folderFiles.get(folderPath);
				// The first image of a folder creates its array; later images append to the same
				// array.
				if (files == null) {
					files = new JsonValue(new JsonArray());
					folderFiles.put(folderPath, files);
				}
				files.appendArrItem(image);
			}
		}
		JsonValue result = new JsonValue(new JsonArray());
		for (Object key : folderFiles.keySet()) {
			String folderPath = (String) key;
			JsonValue files = (JsonValue) folderFiles.get(folderPath);
			JsonValue folder = new JsonValue();
			// The name is the last path segment: "/sdcard/DCIM" gives "DCIM".
			folder.setAttrValue("name", new File(folderPath).getName());
			folder.setAttrValue("path", folderPath);
			// The count is always filled, even when withFiles is false and the file list itself is
			// left out.
			folder.setAttrValue("count", files.getValToArray().size());
			if (withFiles) {
				folder.setAttrValue("files", files);
			}
			result.appendArrItem(folder);
		}
		return result;
	}

	/**
	 * The installed apps: [{packageName, name, versionName, versionCode}].
	 */
	public static JsonValue getAppInfos() {
		JsonValue result = new JsonValue(new JsonArray());
		Context context = AndroidUtil.getAppContext();
		if (context != null) {
			// Flags 0 asks for plain package info with no extra sections.
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			for (PackageInfo info : packages) {
				JsonValue item = new JsonValue();
				item.setAttrValue("packageName", info.packageName);
				// When applicationInfo is missing, the package name stands in for the label, so
				// "name" is never left unset.
				item.setAttrValue("name", (info.applicationInfo != null)
						? info.applicationInfo.loadLabel(context.getPackageManager()).toString() : info.packageName);
				item.setAttrValue("versionName", info.versionName);
				item.setAttrValue("versionCode", info.versionCode);
				result.appendArrItem(item);
			}
		}
		return result;
	}
}
