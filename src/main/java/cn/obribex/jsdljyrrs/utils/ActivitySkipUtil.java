/*
 * Starts an activity of class cls from the given activity, then finishes the caller so that Back
 * does not return to it.
 */
package cn.obribex.jsdljyrrs.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Description: 页面跳转工具类
 */
public class ActivitySkipUtil {

    /**
     * 打开目标页面并关闭当前页面
     */
    public static void skipAnotherActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
        activity.finish();
    }
}
