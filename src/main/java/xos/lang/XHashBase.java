/*
 * Base for map types that forward every Map call to a wrapped map chosen by the subclass. It adds
 * helpers for defaults and for keys that ignore case, plus key and value lists. Subclasses decide
 * the ordering, unordered, insertion order or sorted, by what they pass to the constructor and
 * return from newMap. clone uses newMap so that the copy keeps that kind.
 */
package xos.lang;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class XHashBase implements Map<Object, Object>, Cloneable, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The backing map; all data lives here, and a subclass may reach it directly.
     */
    protected Map<Object, Object> m_Map;

    protected XHashBase(Map<Object, Object> map) {
        m_Map = map;
    }

    /**
     * Must return an empty map of the same kind as the one given to the constructor, or a clone
     * would change its ordering.
     */
    protected abstract Map<Object, Object> newMap();

    @Override
    public XHashBase clone() {
        try {
            // super.clone copies the field, so both objects would share one map. A fresh map is
            // made and filled instead, giving a shallow copy in which entries are copied but keys
            // and values are shared.
            XHashBase hash = (XHashBase) super.clone();
            hash.m_Map = newMap();
            hash.m_Map.putAll(m_Map);
            return hash;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public int size() { return m_Map.size(); }

    public boolean isEmpty() { return m_Map.isEmpty(); }

    public boolean containsKey(Object key) { return m_Map.containsKey(key); }

    public boolean containsValue(Object value) { return m_Map.containsValue(value); }

    public Object get(Object key) { return m_Map.get(key); }

    public Object put(Object key, Object value) { return m_Map.put(key, value); }

    public Object remove(Object key) { return m_Map.remove(key); }

    public void putAll(Map<? extends Object, ? extends Object> map) { m_Map.putAll(map); }

    public void clear() { m_Map.clear(); }

    public Set<Object> keySet() { return m_Map.keySet(); }

    public Collection<Object> values() { return m_Map.values(); }

    public Set<Map.Entry<Object, Object>> entrySet() { return m_Map.entrySet(); }

    @Override
    public boolean equals(Object o) { return m_Map.equals(o instanceof XHashBase ? ((XHashBase) o).m_Map : o); }

    @Override
    public int hashCode() { return m_Map.hashCode(); }

    @Override
    public String toString() { return m_Map.toString(); }

    public Object getValue(Object key, Object defValue) {
        // Uses containsKey so that a key mapped to null returns null instead of defValue.
        return m_Map.containsKey(key) ? m_Map.get(key) : defValue;
    }

    public String findKeyNoCase(String key) {
        // Linear scan in the map's iteration order. It compares toString of each key ignoring
        // case, skips null keys and returns the key's string form.
        for (Object k : m_Map.keySet()) {
            if (k != null && k.toString().equalsIgnoreCase(key))
                return k.toString();
        }
        return null;
    }

    public boolean containsKeyNoCase(String key) {
        return findKeyNoCase(key) != null;
    }

    public Object getValueNoCase(String key, Object defValue) {
        String k = findKeyNoCase(key);
        // The lookup uses the string form returned by findKeyNoCase, so it finds values only when
        // the keys themselves are Strings.
        return k == null ? defValue : m_Map.get(k);
    }

    public void setValueNoCase(String key, Object value) {
        String k = findKeyNoCase(key);
        // Keeps the spelling of an existing key: with key Name present, setValueNoCase("NAME", v)
        // overwrites Name. Only a new key is stored as given.
        m_Map.put(k == null ? key : k, value);
    }

    public XArrayList keys() {
        XArrayList list = new XArrayList();
        list.addAll(m_Map.keySet());
        return list;
    }

    public StringCollection keysToStrColl() {
        StringCollection coll = new StringCollection();
        for (Object k : m_Map.keySet())
            coll.add(k == null ? null : k.toString());
        return coll;
    }

    public StringCollection valuesToStrColl() {
        StringCollection coll = new StringCollection();
        for (Object v : m_Map.values())
            coll.add(v == null ? null : v.toString());
        return coll;
    }
}
