/*
 * Lifecycle callbacks that report page visibility to PageStatManager: resume marks an activity's
 * page visible, pause marks it gone, and destroy marks its exit. Started, stopped and save-state
 * are ignored.
 */
package app.stat.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.detail.route.JumpIntentHelper;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private final String tag = "activity_lifecycle";

    public ActivityTracker() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Reads the jump page key, the stat params and the tag from the launching intent when the
        // activity is created; the returned values are not kept here.
        JumpIntentHelper.getJumpStatPageKey(activity.getIntent());
        JumpIntentHelper.getJumpStatParams(activity.getIntent());
        JumpIntentHelper.getExtJumpTag(activity.getIntent());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        PageStatManager.getInstance().onPageVisible(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PageStatManager.getInstance().onPageGone(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PageStatManager.getInstance().onPageExit(activity);
    }
}
