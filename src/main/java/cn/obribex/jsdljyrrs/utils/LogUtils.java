/*
 * Debug logging under one fixed tag; String.valueOf turns a null message into "null".
 */
package cn.obribex.jsdljyrrs.utils;

import android.util.Log;

/**
 * Description: 日志工具类
 */
public class LogUtils {

    private static final String TAG = "jsdljyrrs";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
