/*
 * Hash map variant with no ordering guarantee; both the constructor and newMap use HashMap, so
 * clones stay unordered too.
 */
package xos.lang;

import java.util.Map;

public class XHashtable extends XHashBase {
    private static final long serialVersionUID = 1L;

    public XHashtable() {
        super(new java.util.HashMap<Object, Object>());
    }

    @Override
    protected Map<Object, Object> newMap() {
        return new java.util.HashMap<Object, Object>();
    }

    @Override
    public XHashtable clone() {
        return (XHashtable) super.clone();
    }
}
