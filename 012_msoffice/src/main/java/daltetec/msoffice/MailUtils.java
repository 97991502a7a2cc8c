/*
 * Declares an empty package-private class with no members.
 */
package daltetec.msoffice;

class MailUtils {
}
