/*
 * Reuses ImagePickActivity's screen, count limit and result format, and only replaces the rows
 * with the media store's videos.
 */
package xos.android.control.videopick;

import xos.android.FileManager;
import xos.android.control.imagepick.ImagePickActivity;
import xos.json.JsonValue;

/**
 * Lets the user pick up to the given count of videos; returns their paths like ImagePickActivity.
 */
public class VideoPickActivity extends ImagePickActivity {
	@Override
	protected JsonValue loadFiles() {
		return FileManager.getVideos();
	}
}
