package ge.ailifege.mem.aphone;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
