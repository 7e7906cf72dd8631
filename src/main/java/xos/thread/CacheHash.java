/*
 * Caches values under string keys in an RWHashtable, wrapping each value in a CacheItem that
 * carries its expiry. Expiry is checked only when getCache reads the key, and a stale entry is
 * removed then.
 */
package xos.thread;

/**
 * 缓存表: 按键保存对象,可指定缓存秒数
 */
public class CacheHash {
	private final RWHashtable items = new RWHashtable();

	public boolean addCache(String strKey, Object obj) {
		return addCache(strKey, obj, 0L);
	}

	public boolean addCache(String strKey, Object obj, long lSeconds) {
		// A null key stores nothing. An lSeconds of 0 or less never expires, and a repeated key
		// replaces the old item.
		if (strKey == null)
			return false;
		items.put(strKey, new CacheItem(obj, lSeconds));
		return true;
	}

	/**
	 * 取缓存对象,不存在或已过期返回null
	 */
	public Object getCache(String strKey) {
		CacheItem item = (CacheItem) items.get(strKey);
		if (item == null)
			return null;
		if (item.isExpired()) {
			items.remove(strKey);
			return null;
		}
		return item.value;
	}

	public Object remove(String strKey) {
		// Returns the stored value even if it has already expired.
		CacheItem item = (CacheItem) items.remove(strKey);
		return item == null ? null : item.value;
	}

	public void clear() {
		items.clear();
	}

	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String xorChars(String s) {
		return s;
	}
}
