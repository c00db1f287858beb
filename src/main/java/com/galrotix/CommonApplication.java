/*
 * Tracks every activity created in the process so that all of them can be finished at once, and
 * sets up the Screen helper when the process starts. A lifecycle callback adds each activity when
 * it is created and removes it when it is destroyed, so the list holds the activities that are
 * still alive. clearActivity then finishes each of them.
 */
package com.galrotix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galrotix.utils.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，记录打开的界面，以便统一关闭
 */
public class CommonApplication extends Application {

    private final List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so Screen is ready by the time
        // the first activity's onCreate runs.
        Screen.getInstance().initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 关闭所有打开的界面
     */
    public void clearActivity() {
        // The loop walks a copy of the list, so a destroy callback that removes an entry cannot
        // disturb it.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        // Clears the list at once rather than waiting for each destroy callback; the later remove
        // calls then find nothing, which does no harm.
        activityList.clear();
    }
}
