// Stand-in for the QMUI arch library's swipe-back activity manager (not in the registry).
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Records created activities and drops destroyed ones but offers no way to read them, unlike
 * QMUI's manager, which has getInstance() and a penultimate-activity lookup.
 */
public final class QMUISwipeBackActivityManager {

    /**
     * Open activities, oldest first.
     */
    private static final List<Activity> stack = new ArrayList<>();

    private QMUISwipeBackActivityManager() {
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                stack.add(activity);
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

            @Override
            public void onActivityDestroyed(Activity activity) {
                stack.remove(activity);
            }
        });
    }
}
