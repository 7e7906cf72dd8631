/*
 * Builds the HTML for an entity's search page from the search-form settings of the entity found by
 * UID, choosing the source by the lower-cased form type. One type loads a resource file named
 * inside the form URL, another uses the HTML stored on the form, and the other types give fixed
 * text. The result always goes through code parsing and then macro-variable parsing. When no
 * entity matches, the empty string is parsed and returned.
 */
package ge.platform.metadata.modules.advquery;

import ge.platform.client.MDClient;
import ge.platform.metadata.MDUtil;
import ge.platform.sys.user.UserInfo;

import xos.FileUtil;
import xos.StringUtil;
import xos.domain.Domain;
import xos.metadata.schema.EntInfo;

public final class AdvQueryUtil {

	//搜索页面
	public static String getEntSearchHTML(String strEntUID) {
		String strHTML = "";
		EntInfo entInfo = MDUtil.getEntInfoByUID(strEntUID);
		if(entInfo != null){
			String formType = entInfo.getForms().getSearchForms().getFormType().toLowerCase();
			if(formType.equals("")){
				strHTML = MDClient.decodeString("");
			}
			else if(formType.equals(UserInfo.decryptString(""))){
				String strRealFileName = "";
				String strFileName = entInfo.getForms().getSearchForms().getUrl();
				int nLastSplitPos = strFileName.toLowerCase().lastIndexOf(MDClient.decodeString(""));
				if(nLastSplitPos >= 0){
					// Keeps the text from five characters past the match start. For example, a
					// match at index 10 gives the sub-path from index 15 onward.
					String strSubPath = StringUtil.substr(strFileName, nLastSplitPos + 5);
					int nFolderLength = strSubPath.indexOf(UserInfo.decryptString(""));
					// A result of zero or less means either no separator or an empty folder name,
					// so nothing is loaded.
					if(nFolderLength > 0){
						String strFolder = StringUtil.substr(strSubPath, 0, nFolderLength);
						strRealFileName = MDClient.decodeString("") + FileUtil.trimPathSeparator(StringUtil.substr(strSubPath, nFolderLength + 1));
						strHTML = Domain.loadResourceString(strFolder, strRealFileName);
					}
				}
				// Falls back to the URL plus fixed text when the URL had no match, no folder, or
				// the resource came back null or empty.
				if(strHTML == null || strHTML.length() <= 0) strHTML = strFileName + UserInfo.decryptString("");
			}
			else if(formType.equals(MDClient.decodeString(""))){
				strHTML = entInfo.getForms().getSearchForms().getHtml();
			}
			else if(formType.equals(UserInfo.decryptString(""))){
				strHTML = MDClient.decodeString("");
			}
			else{
				strHTML = UserInfo.decryptString("");
			}
		}
		strHTML = Domain.parseHTMLCode(strHTML);
		strHTML = Domain.parseHTMLMacroVar(strHTML);
		return strHTML;
	}
	
}
