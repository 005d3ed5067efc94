package com.dalvanix.framework.common;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * 中国大陆手机号: 11 digits starting with 1. Null gives false.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
