/*
 * Accepts exactly 11 digits, starting with 1 and then a digit from 3 to 9; number must not be
 * null.
 */
package com.solranex.refractory_of_window_magazine.utils;

/**
 * 手机号校验：11 位大陆手机号。
 */
public class TelNumMatch {

    public static boolean isValidPhoneNumber(String number) {
        return number.matches("^1[3-9]\\d{9}$");
    }
}
