/*
 * Rejects a tap that comes too soon after the last accepted tap, using one static timestamp that
 * both checks share.
 */
package cn.obribex.jsdljyrrs.utils;

/**
 * Description: 阻拦双击事件
 */
public class CheckDoubleClick {
    private static long lastClickTime = 0;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A gap of 0 or less is accepted. A rejected tap keeps the old stamp: accepted at 1000 ms,
        // 1300 is rejected, 1600 is accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isLongFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 700) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
