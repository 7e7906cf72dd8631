/*
 * Holds the session attribute names for login info and login try counts.
 */
package ge.platform.sys.user;

final class UserSessionKeys 
{   
   static  final String loginInfoKey="__PlatformGE_User_LgoinInfo__";
   static  final String loginTryCountKey="__PlatformGE_User_LgoinTryCount__";
}
