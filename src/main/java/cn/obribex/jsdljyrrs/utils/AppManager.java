/*
 * Process-wide singleton holding a stack of the activities passed to addActivity, so that a whole
 * flow can be closed at once with finishAllActivity. finishActivity closes one activity and drops
 * it from the stack; activities that were never added are not touched.
 */
package cn.obribex.jsdljyrrs.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Description: Activity 栈管理, 用于一次关闭救援流程中打开的页面
 */
public class AppManager {

    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity并移出栈
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束栈中所有Activity
     */
    public void finishAllActivity() {
        // This loop only calls finish; the stack is cleared afterwards, because removing entries
        // during the for-each loop would break the iteration.
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
