/*
 * Pairs a cached value with an absolute expiry time in milliseconds.
 */
package xos.thread;

/**
 * 缓存项: 值与过期时间
 */
public class CacheItem {
	Object value;
	long expireTime; // 过期时间(毫秒),0表示不过期

	CacheItem(Object value, long lSeconds) {
		this.value = value;
		// With lSeconds 30 at clock 1000 ms, expireTime is 31000. Zero or negative seconds give 0.
		this.expireTime = lSeconds > 0 ? System.currentTimeMillis() + lSeconds * 1000 : 0;
	}

	boolean isExpired() {
		// The comparison is strictly greater, so at exactly expireTime the item is still valid.
		return expireTime > 0 && System.currentTimeMillis() > expireTime;
	}

	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}
}
