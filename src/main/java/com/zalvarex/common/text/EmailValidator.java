/*
 * Checks addresses against Android's built-in email pattern and rejects null; normalize strips
 * surrounding whitespace.
 */
package com.zalvarex.common.text;

import android.util.Patterns;

public class EmailValidator {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Applied to passwords before they are sent or stored; trimming makes it idempotent.
     */
    public static String normalize(String value) {
        return value.trim();
    }
}
