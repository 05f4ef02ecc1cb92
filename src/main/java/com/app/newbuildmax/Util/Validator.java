/*
 * Checks form text. A name must hold a non-space character, while a password may hold any
 * character, so " " passes only as a password. An email is trimmed, then matched against a
 * pattern.
 */
package com.app.newbuildmax.Util;

import android.util.Patterns;

/**
 * Checks of the text the user types in the forms.
 */
public class Validator {

    public static boolean validateNameNotNull(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean validatePasswordNotNull(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean validateEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }
}
