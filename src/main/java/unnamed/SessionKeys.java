/*
 * Session attribute names for the logged-in user's name and ID and the current application ID.
 */
package unnamed;

final class SessionKeys
{
	final static String currentUserName        = "AppXOS_CurrentUserName"; // 当前Session中登录UserName
	final static String currentUserId          = "AppXOS_CurrentUserID"; // 当前Session中登录UserID
	final static String currentApplicationId   = "AppXOS_CurrentApplicationID";
}
