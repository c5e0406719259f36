/*
 * Passes Android activity lifecycle callbacks to a public list of ActivityListener objects.
 * Resumed and stopped events go to every listener in list order, and the other lifecycle events
 * are ignored. The callbacks object has no effect until it is registered with an Application, and
 * listeners is assigned from outside.
 */
package app.lifecycle;

import lifecycle.ActivityListener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

public final class LifecycleDispatcher {
    public List<ActivityListener> listeners;

    public Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityResumed(final Activity activity) {
            // A null or empty list makes the callback do nothing.
            if (null != listeners && listeners.size() > 0) {
                for (ActivityListener activityListener : listeners) {
                    activityListener.onResumed(activity);
                }
            }
        }

        @Override
        public final void onActivityStopped(final Activity activity) {
            if (null != listeners && listeners.size() > 0) {
                for (ActivityListener activityListener : listeners) {
                    activityListener.onStopped(activity);
                }
            }
        }

        @Override
        public final void onActivityStarted(final Activity activity) {
        }

        @Override
        public final void onActivityPaused(Activity pActivity) {
        }

        @Override
        public final void onActivityDestroyed(final Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
        }

        @Override
        public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        }

    };
}
