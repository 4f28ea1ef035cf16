/*
 * Checks text input. isNullOrEmpty counts null and whitespace-only text as empty. isValidEmail
 * needs non-empty text that wholly matches Android's email pattern.
 */
package com.peltatra.pro.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
