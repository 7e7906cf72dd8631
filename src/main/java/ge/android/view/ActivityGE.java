package ge.android.view;

import xos.android.view.ActivityXOS;

/**
 * Base of the GE apps' activities: an ActivityXOS with its WebView host and result callbacks.
 */
public class ActivityGE extends ActivityXOS {
}
