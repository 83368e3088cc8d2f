/*
 * Checks and stops services by fully qualified class name. isServiceRunning scans
 * ActivityManager's running-service list and compares class names exactly. stopService builds an
 * explicit intent for that class within this app's package.
 */
package cn.obribex.jsdljyrrs.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Description: 服务工具类
 */
public class ServiceUtils {

    /**
     * 本应用中类名为 className 的服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The comparison needs the full class name, such as the value from getName(), not the
            // simple name.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 停止本应用中类名为 className 的服务
     */
    public static void stopService(Context context, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, className));
        context.stopService(intent);
    }
}
