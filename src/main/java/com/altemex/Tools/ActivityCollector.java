/*
 * Keeps a static list of activities so all of them can be finished at once. Callers register with
 * addActivity and unregister with removeActivity, and finishAll finishes each listed activity and
 * then empties the list.
 */
package com.altemex.Tools;

import android.app.Activity;

import com.altemex.Tools.Util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {
    private static String TAG = ActivityCollector.class.getName();

    /**
     * An ArrayList keeps duplicates, and remove drops only the first matching entry.
     */
    public static List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
        LogUtils.e("addActivity: " + activity.getLocalClassName());
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
        LogUtils.e("removeActivity: " + activity.getLocalClassName());
    }

    /**
     * Skips null entries and activities already finishing, then clears the whole list itself.
     */
    public static void finishAll() {
        for (Activity activity : sActivities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        sActivities.clear();
    }

}
