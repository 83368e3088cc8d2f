/*
 * Null-tolerant string checks, random ids, and two-decimal amount formatting. The amount methods
 * build BigDecimal from text, so a double such as 1.005 rounds as written, to "1.01", rather than
 * by its binary value.
 */
package cn.obribex.jsdljyrrs.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * Description: 字符串工具类
 */
public class StringUtils {

    /**
     * null 或空串
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 长度, null 为 0
     */
    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    /**
     * 32 位不带横线的 UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 金额转文字, 四舍五入保留两位小数, 如 12.5 -> "12.50"
     */
    public static String double2str(double d) {
        return new BigDecimal(String.valueOf(d)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 文字转金额, 四舍五入保留两位小数, 如 "12.345" -> 12.35
     */
    public static double double2dou(String s) {
        // Non-numeric text throws NumberFormatException and null throws NullPointerException;
        // surrounding spaces are allowed.
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
