/*
 * Null-safe checks. isEmail and isValidPhone trim before matching, but isEmpty does not, so a
 * string of spaces is not empty.
 */
package com.galnovel.mylibrary.util;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringUtil {

    // 邮箱
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 大陆手机号：1 开头，第二位 3-9，共 11 位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    public static boolean isValidPhone(String str) {
        return str != null && PHONE.matcher(str.trim()).matches();
    }
}
