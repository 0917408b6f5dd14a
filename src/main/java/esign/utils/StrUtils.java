/*
 * Tells whether a string is null or has zero length; a blank string of spaces counts as not empty.
 */
package esign.utils;

public class StrUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
