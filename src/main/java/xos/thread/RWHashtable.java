/*
 * Makes XHashtable's backing map a synchronized HashMap, so single map calls are atomic. The map's
 * lock is also held across the multi-step reads and clone.
 */
package xos.thread;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import xos.lang.StringCollection;
import xos.lang.XArrayList;
import xos.lang.XHashtable;

/**
 * 线程安全的哈希表
 */
public class RWHashtable extends XHashtable {
	private static final long serialVersionUID = 1L;

	public RWHashtable() {
		m_Map = newMap();
	}

	@Override
	protected Map<Object, Object> newMap() {
		// Collections.synchronizedMap locks on the returned map itself. The overrides below
		// synchronize on m_Map, so both use one monitor.
		return Collections.synchronizedMap(new HashMap<Object, Object>());
	}

	@Override
	public RWHashtable clone() {
		synchronized (m_Map) {
			return (RWHashtable) super.clone();
		}
	}

	// 遍历或先查后取的操作整体加锁(其它线程可能同时增删,如日志缓存、客户端连接表)
	@Override
	public Object getValue(Object key, Object defValue) {
		synchronized (m_Map) {
			return super.getValue(key, defValue);
		}
	}

	@Override
	public XArrayList keys() {
		synchronized (m_Map) {
			return super.keys();
		}
	}

	@Override
	public StringCollection keysToStrColl() {
		synchronized (m_Map) {
			return super.keysToStrColl();
		}
	}

	/**
	 * These static String methods return their argument unchanged.
	 */
	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String decrypt(String s) {
		return s;
	}

	public static String unscrambleText(String s) {
		return s;
	}

	public static String xorChars(String s) {
		return s;
	}
}
