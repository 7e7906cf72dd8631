/*
 * Abstract base for Cloneable, Serializable JSON nodes that must implement clear; it gives the
 * parsers scanning helpers over a character range, such as indexOfNonSpace in
 * JsonObject.parseJSON. It also has a character-pair XOR transform and two methods that return
 * their argument unchanged.
 */
package xos.json;

import java.io.Serializable;

public abstract class JsonValueBase implements Cloneable, Serializable {

    private static final long serialVersionUID = 1257989709357009139L;

    /**
     * 
     * 查找JSON串中的非空白字符(跳过空格、制表符和换行符)
     * 
     * @param strJSON
     *            String JSON串
     * @param iStartIndex
     *            int 开始位置
     * @param iLength
     *            int 长度
     * @return int 非空白字符索引号,未找到返回-1
     */
    int indexOfNonSpace(String strJSON, int iStartIndex, int iLength) {
        // iLength is an exclusive end index, and a negative start is clamped to 0. Only CR, LF,
        // tab and space are skipped: for ("  {", 0, 3) the result is 2.
        if (iStartIndex < 0)
            iStartIndex = 0;
        int nIndex = iStartIndex;
        int nLength = iLength;
        if (nLength <= 0 || nIndex >= nLength)
            return -1;

        while (nIndex < nLength) {
            char ch = strJSON.charAt(nIndex);
            switch (ch) {
            case '\r':
            case '\n':
            case '\t':
            case ' ':
                nIndex++;
                break;
            default:
                return nIndex;
            }
        }

        return -1;
    }

    /**
     * 
     * 查找JSON串中的分隔符
     * 
     * @param strJSON
     *            String JSON串
     * @param iStartIndex
     *            int 开始位置
     * @param iLength
     *            int 长度
     * @return int 分隔符索引号,未找到返回-1
     */
    int indexOfValueEnd(String strJSON, int iStartIndex, int iLength) {
        // Scans without tracking quotes, so a delimiter inside a string literal counts; for
        // ("12]", 0, 3) the result is 2.
        if (iStartIndex < 0)
            iStartIndex = 0;
        int nIndex = iStartIndex;
        int nLength = iLength;
        if (nLength <= 0 || nIndex >= nLength)
            return -1;

        while (nIndex < nLength) {
            char ch = strJSON.charAt(nIndex);
            switch (ch) {
            case ';':
            case ',':
            case ']':
            case '}':
                return nIndex;
            default:
                nIndex++;
                break;
            }
        }

        return -1;
    }

    /**
     * 
     * 异或字符串
     * 
     * @param str
     *            String 字符串
     * @return String 异或字符串
     */
    public static String xorChars(String str) {
        // Works backward in pairs, XORing the later character with 'o' and the earlier with 'x';
        // in three characters, indices 2 and 0 get 'o' and index 1 gets 'x'. Applying it twice
        // restores the input.
        int nLength = str.length();
        char[] chars = new char[nLength];
        int i = nLength - 1;
        while (i >= 0) {
            char ch = str.charAt(i);
            int noffset = i - 1;
            chars[i] = (char) (ch ^ 'o');
            if (noffset >= 0) {
                chars[noffset] = (char) (str.charAt(noffset) ^ 'x');
                i = noffset - 1;
            } else {
                break;
            }
        }
        String strRet = new String(chars);
        return strRet;
    }

    /**
     * 
     * 清空对象数据
     * 
     */
    public abstract void clear();

    /**
     * Returns its argument unchanged, as decode does.
     */
    public static String ALLATORIxDEMO(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
