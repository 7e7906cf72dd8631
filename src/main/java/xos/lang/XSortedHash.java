/*
 * Sorted variant built on TreeMap, so keys follow their natural order, must be mutually comparable
 * and cannot be null.
 */
package xos.lang;

import java.util.Map;

public class XSortedHash extends XHashBase {
    private static final long serialVersionUID = 1L;

    public XSortedHash() {
        super(new java.util.TreeMap<Object, Object>());
    }

    @Override
    protected Map<Object, Object> newMap() {
        return new java.util.TreeMap<Object, Object>();
    }

    @Override
    public XSortedHash clone() {
        return (XSortedHash) super.clone();
    }
}
