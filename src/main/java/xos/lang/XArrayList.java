package xos.lang;

import java.util.ArrayList;

/**
 * A list of plain objects that clones as its own type, with three static methods that return their
 * argument unchanged.
 */
public class XArrayList extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    @Override
    public XArrayList clone() {
        return (XArrayList) super.clone();
    }

    public static String ALLATORIxDEMO(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }
}
