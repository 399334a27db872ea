/*
 * Lazily created singleton list of live activities. Activities add themselves when created and are
 * removed and finished through finishActivity. finishAllActivity and appExit use that same path to
 * close every tracked activity.
 */
package com.fendevia.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * There is no locking, so creation and the stack stay consistent only when used from one
     * thread, such as the main thread.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束并移除指定的 Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // finish is skipped when the activity is already finishing, as when this is called
            // from its own onDestroy.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有 Activity
     */
    public void finishAllActivity() {
        // Iterates over a copy because finishActivity removes entries, which would make the
        // stack's fail-fast iterator throw.
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
    }

    /**
     * 退出应用
     */
    public void appExit() {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
