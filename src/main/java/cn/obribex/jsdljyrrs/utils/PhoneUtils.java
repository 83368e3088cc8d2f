/*
 * Opens the dialer with the number filled in through a tel: URI. ACTION_DIAL needs no call
 * permission, and NEW_TASK lets a non-activity context start it.
 */
package cn.obribex.jsdljyrrs.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Description: 电话工具类
 */
public class PhoneUtils {

    /**
     * 打开拨号界面并填入号码, 由用户确认拨出
     */
    public static void dial(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
