/*
 * Decides whether a value is empty for null, strings, arrays, collections, maps and Android sparse
 * containers; isNotEmpty is its negation.
 */
package cn.obribex.jsdljyrrs.utils;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Description: 空值工具类
 */
public class EmptyUtils {
    /**
     * Throws, so even construction through reflection fails; the class holds only static methods.
     */
    private EmptyUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 是否为空
     *
     * @param obj 要判断的对象
     * @return boolean
     */
    public static boolean isEmpty(Object obj) {
        // Checks run in order. A String counts as empty only at length zero, so " " is not empty.
        // Arrays of any element type are measured through reflection. SparseLongArray exists from
        // API 18, so it is only tested there. On older devices, and for any other type, the result
        // is false.
        if (obj == null) {
            return true;
        } else if (obj instanceof String && obj.toString().length() == 0) {
            return true;
        } else if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        } else if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        } else if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        } else if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        } else if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        } else if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj instanceof SparseLongArray) {
            return ((SparseLongArray) obj).size() == 0;
        }
        return false;
    }

    /**
     * 是否不为空
     *
     * @param obj 要判断的对象
     * @return boolean
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
