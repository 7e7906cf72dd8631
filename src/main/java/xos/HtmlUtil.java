/*
 * Collects the distinct image addresses found in HTML text with two regular expressions taken from
 * NetUtil.ALLATORIxDEMO and FormulaItem.ALLATORIxDEMO, the first matched case-insensitively.
 */
package xos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xos.lang.StringCollection;
import xos.lang.XListHash;
import xos.net.NetUtil;
import xos.parse.FormulaItem;

/**
 * <p>标题: 操作html的工具类</p>
 */
final public class HtmlUtil {

    /**
     * 从html代码中获取图片地址，结果已去重
     * @param sHTMLContent
     * @return
     */
    public static StringCollection getImageSrcByHtml(String sHTMLContent) {
        XListHash hsharr = new XListHash();
        Pattern p = Pattern.compile(NetUtil.ALLATORIxDEMO(""),Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sHTMLContent);
        while(m.find()){
            String imgString = m.group();
            // For each outer match, the inner pattern runs over the matched text, and capture
            // group 1 is taken as the address.
            Pattern imgPattern = Pattern.compile(FormulaItem.ALLATORIxDEMO(""));
            Matcher imgMatcher = imgPattern.matcher(imgString);
            while(imgMatcher.find()){
                String strURI = imgMatcher.group(1);
                // Keying XListHash by the address drops repeats, and keysToStrColl returns those
                // keys.
                if(!hsharr.containsKey(strURI)){
                    hsharr.put(strURI,strURI);
                }
            }
        }
        return hsharr.keysToStrColl();
    }
}
