/*
 * Tracks activities as a stack of weak references, filled by lifecycle callbacks that register
 * installs. Creating an activity pushes an entry, and destroying one removes an entry. Both
 * changes are synchronized on the tracker. Weak references mean the stack does not keep destroyed
 * activities reachable.
 */
package app.detail.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 检查 Activity 栈变化
 */
public class ActivityStackTracker {

    private final Stack<WeakReference<Activity>> activityStack = new Stack<>();
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            pushActivity(activity);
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
            removeActivity(activity);
        }
    };

    private synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.push(new WeakReference<>(activity));
    }

    /**
     * Scans from the top and removes only the first entry whose activity has the same simple class
     * name, which need not be the destroyed instance. With two instances of one class stacked,
     * destroying the lower one removes the upper entry. Entries whose activity has already been
     * collected are skipped and stay in the stack.
     */
    private synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        for (int i = activityStack.size() - 1 ; i >= 0 ; i--) {
            try {
                WeakReference<Activity> activityRef = activityStack.get(i);
                if (activityRef != null) {
                    Activity act = activityRef.get();
                    if (act != null && act.getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                        activityStack.remove(i);
                        return;
                    }
                }
            } catch (Exception e) {
                // 忽略异常
            }
        }
    }

    /**
     * Nothing is tracked until this runs, and a null application is ignored.
     */
    public void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

}
