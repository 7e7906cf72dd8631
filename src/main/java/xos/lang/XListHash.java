/*
 * Variant that keeps insertion order; both the constructor and newMap use LinkedHashMap, so clones
 * iterate in the same order.
 */
package xos.lang;

import java.util.Map;

public class XListHash extends XHashBase {
    private static final long serialVersionUID = 1L;

    public XListHash() {
        super(new java.util.LinkedHashMap<Object, Object>());
    }

    @Override
    protected Map<Object, Object> newMap() {
        return new java.util.LinkedHashMap<Object, Object>();
    }

    @Override
    public XListHash clone() {
        return (XListHash) super.clone();
    }
}
