/*
 * A list of strings with helper methods that ignore case. It returns a typed array, finds or
 * removes entries whatever their case, merges another collection without duplicates, and clones as
 * its own type. Null entries are allowed and matched only by null.
 */
package xos.lang;

import java.util.ArrayList;

public class StringCollection extends ArrayList<String> {
    private static final long serialVersionUID = 1L;

    @Override
    public String[] toArray() {
        // Returns String[] rather than Object[], so callers can use the result without a cast.
        return toArray(new String[0]);
    }

    private int indexOfNoCase(String str) {
        for (int i = 0; i < size(); i++) {
            String item = get(i);
            // Null matches only null; other entries compare with equalsIgnoreCase, and the first
            // hit wins.
            if (item == null ? str == null : item.equalsIgnoreCase(str))
                return i;
        }
        return -1;
    }

    public boolean containsNoCase(String str) {
        return indexOfNoCase(str) >= 0;
    }

    public boolean removeNoCase(String str) {
        int idx = indexOfNoCase(str);
        if (idx < 0)
            return false;
        // Removes only the first entry that matches.
        remove(idx);
        return true;
    }

    public StringCollection unionColl(StringCollection coll) {
        if (coll != null) {
            for (String str : coll) {
                // Uses case-sensitive contains, unlike the NoCase methods: merging [a] with [A, a]
                // gives [a, A]. Returns this for chaining.
                if (!contains(str))
                    add(str);
            }
        }
        return this;
    }

    @Override
    public StringCollection clone() {
        return (StringCollection) super.clone();
    }

    public static String unscramble(String s) {
        return s;
    }
}
