/*
 * Declares a package-private final class that has no members.
 */
package ge.platform.sys.user;

final class UnusedUserHelper 
{
}
