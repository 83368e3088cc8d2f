/*
 * Shows toasts through the application context from a single static Toast reference. After
 * init(true), each new toast first cancels the one still showing; by default they queue. showToast
 * builds and shows the toast on whatever thread calls it, so only showShortToastSafe moves the
 * work to the main thread.
 */
package cn.obribex.jsdljyrrs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Description: 吐司工具类
 */
public class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Toast sToast;
    /**
     * true 时新吐司先取消正在显示的那条, 不排队
     */
    private static boolean isJumpWhenMore = false;

    public static void init(boolean jumpWhenMore) {
        isJumpWhenMore = jumpWhenMore;
    }

    public static void showLongToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 可在任意线程调用, 在主线程显示
     */
    public static void showShortToastSafe(final Context context, final String text) {
        // Posting to the main looper lets any thread call this method. The toast appears later,
        // when the main thread runs the Runnable.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                showToast(context, text, Toast.LENGTH_SHORT);
            }
        });
    }

    private static void showToast(Context context, String text, int duration) {
        if (isJumpWhenMore && sToast != null) {
            sToast.cancel();
        }
        // The application context keeps the toast from holding the caller's Activity. sToast is
        // replaced every time, so a later cancel reaches only the most recent toast.
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }
}
