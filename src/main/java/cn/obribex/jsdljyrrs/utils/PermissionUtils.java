/*
 * Helpers for the runtime permission flow. checkAndApplyfPermissionActivity requests only the
 * permissions not yet granted, checkPermission tests the results delivered to
 * onRequestPermissionsResult, and showPermissionsToast tells the user which kinds are still
 * missing. Grants are checked against context, while the request is made through activity.
 */
package cn.obribex.jsdljyrrs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Description: 运行时权限工具类
 */
public class PermissionUtils {

    /**
     * 检查权限, 全部已授予返回 true; 否则向用户申请缺少的权限(结果回到 activity 的
     * onRequestPermissionsResult, 请求码 requestCode)并返回 false
     */
    public static boolean checkAndApplyfPermissionActivity(Context context, Activity activity, String[] permissions, int requestCode) {
        List<String> lacking = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                lacking.add(permission);
            }
        }
        // An empty permissions array also returns true here, without making any request.
        if (lacking.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, lacking.toArray(new String[lacking.size()]), requestCode);
        return false;
    }

    /**
     * 申请结果是否全部授予
     */
    public static boolean checkPermission(int[] grantResults) {
        // A null or empty result array counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提示用户缺少的权限
     */
    public static void showPermissionsToast(Context context, String[] permissions) {
        // LinkedHashSet keeps first-seen order and merges duplicates, so READ_ and
        // WRITE_EXTERNAL_STORAGE both appear once as 存储, giving for example
        // "缺少必要权限(存储、相机),请在设置中开启".
        Set<String> kinds = new LinkedHashSet<String>();
        for (String permission : permissions) {
            kinds.add(permissionName(permission));
        }
        StringBuilder names = new StringBuilder();
        for (String kind : kinds) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(kind);
        }
        ToastUtils.showLongToast(context, "缺少必要权限(" + names + "),请在设置中开启");
    }

    private static String permissionName(String permission) {
        if (permission.endsWith("EXTERNAL_STORAGE")) {
            return "存储";
        } else if (permission.endsWith("LOCATION")) {
            return "定位";
        } else if (permission.endsWith("CAMERA")) {
            return "相机";
        } else if (permission.endsWith("PHONE_STATE") || permission.endsWith("CALL_PHONE")) {
            return "电话";
        }
        // Permissions not matched above fall back to the text after the last dot; for example,
        // android.permission.RECORD_AUDIO becomes RECORD_AUDIO.
        return permission.substring(permission.lastIndexOf('.') + 1);
    }
}
