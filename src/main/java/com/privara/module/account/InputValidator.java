/*
 * Static format checks for sign-up input: password length, eleven-digit mobile numbers starting
 * with 1, and four-digit verify codes.
 */
package com.privara.module.account;

import android.text.TextUtils;

public class InputValidator {

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 30;

    public static boolean isValidPassword(String password) {
        // Null and empty both fail; lengths 6 and 30 pass, while 5 and 31 fail.
        if (!TextUtils.isEmpty(password)) {
            int length = password.length();
            if (length >= MIN_PASSWORD_LENGTH && length <= MAX_PASSWORD_LENGTH) return true;
        }
        return false;
    }

    public static boolean isValidPhone(String phone) {
        // The number must be a 1, then a digit from 3 to 9, then nine more digits, so 13812345678
        // passes and 12812345678 fails.
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9][\\d]{9}$");
    }

    public static boolean isValidCode(String code) {
        return !TextUtils.isEmpty(code) && code.matches("^[\\d]{4}$");
    }
}
