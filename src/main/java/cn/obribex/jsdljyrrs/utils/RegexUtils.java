/*
 * Checks that a string is exactly 11 digits starting with 1. Null returns false, and spaces or a
 * +86 prefix make it fail.
 */
package cn.obribex.jsdljyrrs.utils;

import java.util.regex.Pattern;

/**
 * Description: 正则校验工具类
 */
public class RegexUtils {

    /**
     * 手机号: 1 开头的 11 位数字
     */
    private static final Pattern MOBILE_DIGIT = Pattern.compile("^1\\d{10}$");

    public static boolean isMobileDigit(String input) {
        return input != null && MOBILE_DIGIT.matcher(input).matches();
    }
}
