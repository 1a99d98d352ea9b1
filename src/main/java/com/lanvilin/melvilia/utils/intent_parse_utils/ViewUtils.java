/*
 * Reports whether a given activity class is the root activity of one of up to ten running tasks.
 */
package com.lanvilin.melvilia.utils.intent_parse_utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ViewUtils {
    /**
     * 判断activity是否在栈中
     */
    public static boolean isLaunchedActivity(Context context, Class<?> cls) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Intent intent = new Intent(context, cls);
            // Returns null when no installed activity matches, which leads to false.
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            if (componentName != null) {
                // From API 21 this call reports only the caller's own tasks.
                List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo runningTaskInfo : taskInfos) {
                    // Only each task's base activity is compared, so an activity stacked above
                    // another is not found.
                    if (runningTaskInfo.baseActivity.equals(componentName))
                        return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
