/*
 * String helpers that return null input unchanged.
 */
package com.zalvarex.common.text;

public class StringUtils {
    /**
     * Turns square brackets into parentheses, e.g. "[a]" becomes "(a)".
     */
    public static String replaceBrackets(String str) {
        if (str != null) {
            str = str.replace("[", "(").replace(
                    "]", ")");
        }
        return str;
    }

    public static String capitalize(String str) {
        if (str == null || str.isEmpty())
            return str;

        // Only the first char is upper-cased and the rest is kept, e.g. "hello" gives "Hello"; an
        // empty string is returned as is.
        char[] chars = str.toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        return new String(chars);
    }
}
