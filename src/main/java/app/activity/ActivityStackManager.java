/*
 * Tracks the app's live activities in order and passes each Android lifecycle event first to
 * globally registered callbacks, then to callbacks bound to that one activity. Activities are held
 * through RecycleReference weak references in one ordered list. A second, per-class list caps each
 * class at five instances by finishing the oldest. Start and stop events drive a counter that
 * reports foreground and background changes to AppManager and ignores stops caused by
 * configuration changes; the list becoming non-empty or empty is reported too. A started activity
 * is moved to the end of the list, so the last live entry is the top activity, and a recycle
 * notification removes a reference from both lists and drops the callbacks stored under the given
 * name.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import statusbar.ActivityHelper;
import app.common.util.AppLog;
import app.recycle.RecycleReference;
import app.recycle.RecycleReferenceManager;
import router.ServiceRouter;
import network.SchedulerProvider;
import network.TransactionExecutor;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.ListUtils;
import com.nearme.common.util.Singleton;
import com.nearme.transaction.BaseTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of the living Activities and dispatches their lifecycle events to registered callbacks.
 */
public class ActivityStackManager extends ActivityCallbackAdapter {
    /**
     * Holder for the one shared manager; getInstance passes a null key, which create ignores, and
     * create builds the manager through the private constructor.
     */
    private static Singleton<ActivityStackManager, Void> instance = new Singleton<ActivityStackManager, Void>() {

        @Override
        protected ActivityStackManager create(Void key) {
            return new ActivityStackManager();
        }
    };

    /**
     * Log tag for messages about adding and removing weak references to activities.
     */
    private final String weakTag = "activity_weak";
    
    /**
     * here add {@link RecycleReference} because it will be recycled automatically.
     */
    private List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<WeakReference<Activity>>();
    /**
     * at most 5 activities of one class are kept, if more, the oldest one is finished
     */
    private Map<Class, LinkedList<WeakReference<Activity>>> deepCleanMap = new HashMap<Class, LinkedList<WeakReference<Activity>>>();
    /**
     * Classes listed here do not trigger AppManager.onLastActivityRemoved when one of their
     * activities is the last one removed; contains() matches the exact runtime class, so a
     * subclass is not covered by its parent.
     */
    private List<Class> ignoredClasses = new CopyOnWriteArrayList<Class>();

    /**
     * Callbacks that receive every activity's events; dispatch loops over an array copy taken
     * under this list's lock, so a callback may register or unregister during dispatch without
     * changing the loop in progress.
     */
    private List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<ActivityLifecycleCallbacks>();

    //每个Activity单独绑定的回调
    private  Map<String, List<ActivityLifecycleCallbacks>> activityCallbacksMap = new LinkedHashMap<>();

    /**
     * Set in countStop from the stopping activity's configuration-change mask and read then reset
     * by the next countStart, so both the stop and the start around a recreation stay out of
     * foreground reporting.
     */
    private boolean changingConfig = false;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; foreground is reported
     * when it goes from 0 to 1 and background when it goes from 1 to 0.
     */
    private int startedCount = 0;

    /**
     * Appends the activity as the newest entry of the global list and of its class's list,
     * finishing older instances of that class so that at most five remain.
     */
    private void addActivity(Activity activity) {
        // The returned RecycleReference is the WeakReference stored in both lists, and
        // recycleListener later removes that same object.
        final RecycleReference reference = RecycleReferenceManager.register(activity, recycleListener);
        activities.add(reference);
        LinkedList<WeakReference<Activity>> deepCleanList = deepCleanMap.get(activity.getClass());
        if (deepCleanList == null) {
            deepCleanList = new LinkedList<WeakReference<Activity>>();
            deepCleanMap.put(activity.getClass(), deepCleanList);
        }

        // Trims the class list from its oldest end until the new entry fits. Example: with five
        // instances of one class alive, a sixth removes index 0 (size 4) and finishes that
        // activity if it is neither finishing nor destroyed, then is appended to make five again.
        // The finished activity stays in activities until its onActivityDestroyed or recycle
        // arrives.
        while (deepCleanList.size() >= 5) {
            WeakReference<Activity> temp = deepCleanList.remove(0);
            if (temp != null) {
                Activity oldActivity = temp.get();
                if (oldActivity != null && !oldActivity.isFinishing() && !oldActivity.isDestroyed()) {
                    AppLog.warn("activity_lifecycle", "finish oldActivity: " + oldActivity + " , because this type activity size more than 5");
                    oldActivity.finish();
                }
            }
        }
        deepCleanList.add(reference);
        // A size of 1 means the list was empty before this add, which is true for the first
        // activity and again after every activity has been removed.
        if (1 == activities.size()) {
            onFirstActivityAdded(activity);
        }
    }

    /**
     * Returns a snapshot array of the global callbacks, or null when none are registered; every
     * caller checks for null before looping.
     */
    private Application.ActivityLifecycleCallbacks[] getCallbacks() {
        synchronized (callbacks) {
            return callbacks.size() > 0 ? callbacks.toArray(new ActivityLifecycleCallbacks[0]) : null;
        }
    }

    /**
     * Finds the callbacks bound to this activity instance through buildKey and returns an array
     * copy, or null when no list or an empty list is stored.
     */
    private ActivityLifecycleCallbacks[] getActivityCallbacks(Activity activity) {
        synchronized (activityCallbacksMap) {
            List<ActivityLifecycleCallbacks> activityLifecycleCallbacksList = activityCallbacksMap.get(buildKey(activity));
            return activityLifecycleCallbacksList != null && activityLifecycleCallbacksList.size() > 0 ? activityLifecycleCallbacksList.toArray(new ActivityLifecycleCallbacks[0]) : null;
        }
    }

    /**
     * Key for the per-activity callback map: simple class name, a dash, and the decimal hashCode.
     * An activity of class DetailActivity with hashCode 12345 gives "DetailActivity-12345"; two
     * instances share a key only if their class names and hash codes are equal.
     */
    private String buildKey(@NonNull Object object) {
        String key = String.valueOf(object.hashCode());
        return object.getClass().getSimpleName() + "-" + key;
    }

    /**
     * The flag has to be read before it is cleared: its value from the previous stop tells
     * updateForegroundState whether this start is the second half of a recreation.
     */
    private void countStart(Activity activity) {
        updateForegroundState(activity, true, changingConfig);
        changingConfig = false;
    }

    /**
     * Records the flag before counting, so it suppresses background here and foreground on the
     * next start. Example with one activity rotating: the stop sets the flag and startedCount goes
     * 1 to 0 with no background report; the recreated activity's start sees the flag, goes 0 to 1
     * with no foreground report, and clears it.
     */
    private void countStop(Activity activity) {
        changingConfig = isChangingConfigurations(activity);
        updateForegroundState(activity, false, changingConfig);
    }

    /**
     * Sets the global foreground flag to false first, then tells AppManager, passing the activity
     * whose stop brought the count to zero.
     */
    private void onAppBackground(final Activity activity) {
        AppUtil.setForeground(false);
        AppManager.getInstance().onBackground(activity);
    }


    /**
     * Counterpart of onAppBackground, called with the activity whose start brought the count up
     * from zero.
     */
    private void onAppForeground(Activity activity) {
        AppUtil.setForeground(true);
        AppManager.getInstance().onForeground(activity);
    }

    /**
     * 静态：获取{@code ActivityStackManager}的实例
     */
    public static ActivityStackManager getInstance() {
        return instance.getInstance(null);
    }

    /**
     * Prefixes log text with the activity's toString, or the text "null" when the activity is
     * null.
     */
    private String formatMessage(Activity activity, String message) {
        return (activity == null ? null : activity.toString()) + " " + message;
    }

    /**
     * Compares entries by identity and keeps scanning after a match, so the last matching
     * reference is returned; null means the activity is not tracked.
     */
    private WeakReference<Activity> findWeakReference(Activity activity) {
        WeakReference<Activity> target = null;
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                AppLog.warn(weakTag, "getWeakReference: remove weakReference from activitys, because weak is null");
                continue;
            }

            Activity item = reference.get();
            if (item == null) {
                iterator.remove();
                AppLog.warn(weakTag,"getWeakReference: remove weakReference from activitys, because activity is null");
                continue;
            }
            if (item == activity) {
                target = reference;
            }
        }
        return target;
    }

    /**
     * Any non-zero bit in getChangingConfigurations() marks the stop as part of a configuration
     * change; zero means an ordinary stop.
     */
    private boolean isChangingConfigurations(Activity activity) {
        return activity.getChangingConfigurations() != 0;
    }

    /**
     * True for ActivityCallbackAdapter subclasses, which get pre and post events through the
     * adapter's own methods, whatever the API level.
     */
    private boolean isLifecycleBase(@Nullable Application.ActivityLifecycleCallbacks callback) {
        return callback != null && callback instanceof ActivityCallbackAdapter;
    }

    /**
     * Receives the activity whose removal emptied the list; nothing is reported when its exact
     * class is in ignoredClasses.
     */
    private void onAllActivitiesRemoved(Activity activity) {
        if (!ignoredClasses.contains(activity.getClass())) {
            AppManager.getInstance().onLastActivityRemoved(activity);
        }
    }

    /**
     * Posting to the main looper delays AppManager's call until the current message is done, even
     * when already on the main thread. The rest of the ongoing onActivityCreated dispatch
     * therefore runs first.
     */
    private void onFirstActivityAdded(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().onFirstActivityAdded(activity);
            }
        });
    }

    /**
     * Removes the activity from the global list and from its class list, and drops the class entry
     * once its list is empty. Nothing changes when the activity is not found, so a second removal
     * of the same activity has no effect.
     */
    private void removeActivity(Activity activity) {
        WeakReference<Activity> reference = findWeakReference(activity);
        if (reference != null) {
            activities.remove(reference);
            AppLog.debug(weakTag,"remove weakReference from mActivityList:" + activity +" ,result: " + reference);
            List<WeakReference<Activity>> deepCleanList = deepCleanMap.get(activity.getClass());
            if (deepCleanList != null) {
                deepCleanList.remove(reference);
                AppLog.debug(weakTag,"remove weakReference from deepCleanList:" + activity +" ,result: " + reference);
                if (deepCleanList.isEmpty()) {
                    deepCleanMap.remove(activity.getClass());
                    AppLog.debug(weakTag,"remove deepCleanList from mDeepCleanClassMap:" + activity +" ,result: " + activity.getClass());
                }
            }
            // Only the removal that empties the list reports the last activity, passing the
            // activity that was just removed.
            if (activities.isEmpty()) {
                onAllActivitiesRemoved(activity);
            }
        }
    }


    // Re-adds the started activity so that it becomes the last (top) entry of the list
    private void moveActivityToTop(final Activity activity) {
        // With no entries there is nothing to reorder.
        if (ListUtils.isNullOrEmpty(activities)) {
            return;
        }
        // The last entry is the current top; the started activity is re-added at the end only when
        // that entry holds a different live activity.
        WeakReference<Activity> previousActWeak = activities.get(activities.size() - 1);
        if (previousActWeak == null) {
            return;
        }
        Activity previousAct = previousActWeak.get();
        // Example: the list is [A, B] and A starts again. The top is B, so A is removed and
        // re-added, giving [B, A], and A also moves to the end of its class list. When the top
        // reference is cleared (previousAct null), nothing is reordered. Re-adding goes through
        // addActivity, so a new RecycleReference is registered for A.
        if (previousAct != null && activity != previousAct) {
            removeActivity(activity);
            addActivity(activity);
        }
    }

    /**
     * start is true for onActivityStarted and false for onActivityStopped; changingConfiguration
     * is the flag described at changingConfig.
     */
    private void updateForegroundState(Activity activity, boolean start, boolean changingConfiguration) {
        if (start) {
            // The post-increment compares the value from before counting, so only the change from
            // 0 to 1 can report foreground.
            if (startedCount++ == 0 && !changingConfiguration) {
                onAppForeground(activity);
            }
            return;
        }
        // Background is reported when the count reaches 0, except on a stop made during a
        // configuration change, whose recreated activity starts again right after. With two
        // started activities and one rotating, the count goes from 2 to 1 and no background is
        // reported.
        if (--startedCount == 0 && !changingConfiguration) {
            onAppBackground(activity);
        }
    }

    /**
     * 停止全部的Activity
     */
    public void finishAll(){
        // Calls finish() on each live activity that is not already finishing or destroyed. Entries
        // stay in the list until onActivityDestroyed removes them, so right after this call
        // getActivityList can still return these activities.
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            if (reference == null) {
                continue;
            }

            Activity item = reference.get();
            if (item == null || item.isFinishing() || item.isDestroyed()) {
                continue;
            }
            item.finish();
        }
    }

    /**
     * 获取所有存活的activity的列表
     */
    public List<Activity> getActivityList() {
        // Builds a new list of strong references in stored order, with the most recently added or
        // started activity last, and skips cleared references; callers may change the returned
        // list without affecting tracking.
        List<Activity> list = new ArrayList<Activity>();
        Iterator<WeakReference<Activity>> iterator = activities.iterator();

        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                AppLog.warn(weakTag, "getActivityList: remove weakReference from activitys, because weak is null");
                continue;
            }

            Activity item = reference.get();
            if (item == null) {
                iterator.remove();
                AppLog.warn(weakTag,"getActivityList: remove weakReference from activitys, because activity is null");
                continue;
            }
            list.add(item);
        }
        return list;
    }

    /**
     * 获取最后一个（栈顶）存活的activity
     */
    public Activity getTopActivity() {
        // Uses getActivityList so that a cleared last reference is skipped and the newest live
        // activity is returned; null when none is alive.
        List<Activity> list = getActivityList();
        final int size = list.size();
        if (size < 1) {
            return null;
        }
        // size - 1 is the last index; with three live activities the one at index 2 is returned.
        return list.get(size - 1);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        AppLog.warn("activity_lifecycle",formatMessage(activity, "create"));
        // Added before dispatch, so callbacks already see the new activity through getActivityList
        // and getTopActivity.
        addActivity(activity);
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                callback.onActivityCreated(activity, savedInstanceState);
            }
        }
        // In every lifecycle method the callbacks bound to this activity run after the global
        // ones.
        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        AppLog.warn("activity_lifecycle",formatMessage(activity, "destroy"));
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                callback.onActivityDestroyed(activity);
            }
        }
        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityDestroyed(activity);
            }
        }
        // Removed only after both callback groups have run, so they can still find the activity
        // among the tracked ones; if it was the last one, AppManager hears of it after them.
        removeActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        AppLog.warn("activity_lifecycle", formatMessage(activity, "pause"));
        // Pausing changes no tracking state; after logging, the event only goes to the two
        // callback groups.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                callback.onActivityPaused(activity);
            }
        }
        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityPaused(activity);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // ActivityHelper is told before any registered callback.
        ActivityHelper.onPostCreated(activity);
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                // Adapter subclasses get the call directly through the cast. Other callbacks get
                // it only when supportsPostCallbacks shows the platform interface has the pre and
                // post methods.
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostCreated(activity, savedInstanceState);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostCreated(activity, savedInstanceState);
                }
            }
        }
        // The same rule for adapters and plain callbacks applies to callbacks bound to this
        // activity.
        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostCreated(activity, savedInstanceState);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostCreated(activity, savedInstanceState);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPostDestroyed(@NonNull Activity activity) {
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostDestroyed(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostDestroyed(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostDestroyed(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostDestroyed(activity);
                }
                // Each bound callback is removed from this activity's list right after its
                // post-destroy call; the loop walks an array copy, so the removal does not disturb
                // it.
                removeActivityCallback(activity, callback);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPostPaused(@NonNull Activity activity) {
        // Post events use the same two-step dispatch, global callbacks and then those bound to
        // this activity, each filtered by isLifecycleBase and supportsPostCallbacks.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostPaused(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostPaused(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostPaused(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostPaused(activity);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostResumed(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostResumed(activity);
                }
            }
        }

        // Unlike post-destroy, callbacks bound to this activity stay bound after this event.
        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostResumed(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostResumed(activity);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostSaveInstanceState(activity, outState);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostSaveInstanceState(activity, outState);
                }
            }
        }

        // The same outState object goes to each callback in turn, so later callbacks see any
        // values earlier ones put into it.
        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostSaveInstanceState(activity, outState);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostSaveInstanceState(activity, outState);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPostStarted(@NonNull Activity activity) {
        // startedCount is not touched here; counting happens only in onActivityStarted.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostStarted(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostStarted(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostStarted(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostStarted(activity);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPostStopped(@NonNull Activity activity) {
        // Stops are counted in onActivityStopped, not in this post event.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostStopped(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostStopped(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPostStopped(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPostStopped(activity);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // When the platform delivers this before onActivityCreated, the activity has not yet been
        // added to the tracked list while these callbacks run.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreCreated(activity, savedInstanceState);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreCreated(activity, savedInstanceState);
                }
            }
        }

        // Callbacks bound to this instance are found through buildKey, the same key used by every
        // other dispatch method.
        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreCreated(activity, savedInstanceState);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreCreated(activity, savedInstanceState);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPreDestroyed(@NonNull Activity activity) {
        // Pre-destroy leaves tracking as it is; removal waits for onActivityDestroyed, and
        // unbinding for onActivityPostDestroyed.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreDestroyed(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreDestroyed(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreDestroyed(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreDestroyed(activity);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrePaused(@NonNull Activity activity) {
        // Pre-pause only forwards the event; no counter or list changes.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPrePaused(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPrePaused(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPrePaused(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPrePaused(activity);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPreResumed(@NonNull Activity activity) {
        // Pre-resume has no tracking side effect and follows the same adapter and API-level rule.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreResumed(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreResumed(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreResumed(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreResumed(activity);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Follows the same adapter and API-level rule as the other pre events; the Bundle is
        // passed along unchanged.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreSaveInstanceState(activity, outState);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreSaveInstanceState(activity, outState);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreSaveInstanceState(activity, outState);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreSaveInstanceState(activity, outState);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPreStarted(@NonNull Activity activity) {
        // Counting waits for onActivityStarted, and reordering for the end of that method; this
        // method only forwards the pre event.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreStarted(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreStarted(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreStarted(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreStarted(activity);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPreStopped(@NonNull Activity activity) {
        // The stop count and the configuration-change flag are handled in onActivityStopped, not
        // here.
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreStopped(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreStopped(activity);
                }
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                if (isLifecycleBase(callback)) {
                    ((ActivityCallbackAdapter) callback).onActivityPreStopped(activity);
                } else if (supportsPostCallbacks) {
                    callback.onActivityPreStopped(activity);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Resume changes no tracking state; the top of the list is updated on start, not on
        // resume.
        AppLog.warn("activity_lifecycle",formatMessage(activity, "resume"));
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                callback.onActivityResumed(activity);
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        AppLog.warn("activity_lifecycle", formatMessage(activity, "onSaveInstanceState"));
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                callback.onActivitySaveInstanceState(activity, outState);
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        AppLog.warn("activity_lifecycle", formatMessage(activity, "start"));
        // Counted before dispatch, so AppManager hears about a foreground change before the
        // registered callbacks see the start.
        countStart(activity);
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                callback.onActivityStarted(activity);
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityStarted(activity);
            }
        }
        // Reordered after dispatch, so while onActivityStarted callbacks run, getTopActivity can
        // still return the previous top activity.
        moveActivityToTop(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        AppLog.warn("activity_lifecycle", formatMessage(activity, "stop"));
        // The configuration-change flag is read and the count lowered before any callback runs, so
        // a background report comes before the callbacks.
        countStop(activity);
        ActivityLifecycleCallbacks[] callbacks = getCallbacks();
        if (callbacks != null) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                callback.onActivityStopped(activity);
            }
        }

        ActivityLifecycleCallbacks[] activityCallbacks = getActivityCallbacks(activity);
        if (activityCallbacks != null) {
            for (ActivityLifecycleCallbacks callback : activityCallbacks) {
                callback.onActivityStopped(activity);
            }
        }
    }
    /**
     * Unbinds one callback from this activity's list, found by buildKey; nothing happens when no
     * list is stored under that key.
     */
    public void removeActivityCallback(@NonNull Activity activity, @NonNull ActivityLifecycleCallbacks callback) {
        synchronized (activityCallbacksMap) {
            List<ActivityLifecycleCallbacks> activityLifecycleCallbacksList = activityCallbacksMap.get(buildKey(activity));
            if (activityLifecycleCallbacksList != null) {
                activityLifecycleCallbacksList.remove(callback);
            }
        }
    }

    /**
     * Private, so instances come only from the Singleton holder's create.
     */
    private ActivityStackManager() {
    }

    /**
     * True on API 29 and later, where ActivityLifecycleCallbacks declares the pre and post
     * methods; the instance initializer at the end of the class sets it during construction.
     */
    private final boolean supportsPostCallbacks;

    /*
     * 监听activity的回收，回收时清理它的弱引用以及单独绑定的回调
     */
    @SuppressWarnings("rawtypes")
    private RecycleReference.RecycleCallback<Void> recycleListener = new RecycleReference.RecycleCallback<Void>() {
        @Override
        public void onRecycled(final String activityName, Void value, final RecycleReference reference) {
            // Both services are looked up through ServiceRouter on each recycle. The cleanup then
            // runs as a transaction handed to the executor together with the scheduler's
            // mainThread() scheduler.
            final TransactionExecutor executor = ServiceRouter.getService(TransactionExecutor.class);
            final SchedulerProvider scheduler = ServiceRouter.getService(SchedulerProvider.class);
            executor.startTransaction(new BaseTransaction() {
                @Override
                protected Object compute() {
                    // remove returns false when removeActivity already dropped this reference;
                    // then nothing is logged.
                    if (activities.remove(reference)) {
                        AppLog.warn(weakTag,"recycle weak callback, activity:" + activityName + " ,remove weakReference from mActivityList:" + reference);
                    }
                    // The recycled activity's class is not known here, so every class list is
                    // searched for the reference. A list left empty is dropped through the
                    // iterator, which keeps the HashMap iteration valid.
                    Iterator<Map.Entry<Class, LinkedList<WeakReference<Activity>>>> iterator = deepCleanMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Class, LinkedList<WeakReference<Activity>>> item = iterator.next();
                        LinkedList<WeakReference<Activity>> deepCleanList = item.getValue();
                        if (deepCleanList != null && deepCleanList.remove(reference)) {
                            AppLog.warn(weakTag,"recycle weak callback, activity: " + activityName + " ,remove weakReference from deepCleanList:" + reference + " ,class: " + item.getKey());
                            if (deepCleanList.isEmpty()) {
                                AppLog.warn(weakTag,"recycle weak callback, activity: " + activityName + " ,remove deepCleanList from mDeepCleanClassMap: " + deepCleanList + " ,class: " + item.getKey());
                                iterator.remove();
                            }
                        }
                    }

                    // Callbacks stored under activityName are taken out of the map, and their list
                    // is cleared when it still holds entries.
                    List<ActivityLifecycleCallbacks> activityLifecycleCallbacksList = activityCallbacksMap.remove(activityName);
                    if (activityLifecycleCallbacksList != null && !activityLifecycleCallbacksList.isEmpty()) {
                        AppLog.warn(weakTag,"recycle weak callback, activity: " + activityName + " ,remove activityLifecycleCallbacksList from mSingleActivityLifecycleCallbacksMap: " + activityLifecycleCallbacksList.size());
                        activityLifecycleCallbacksList.clear();
                    }
                    return null;
                }
            }, scheduler.mainThread());
        }
    };

    {
        // Reads the platform API level once per instance; 29 is the first level whose lifecycle
        // callbacks interface has the pre and post methods.
        supportsPostCallbacks = Build.VERSION.SDK_INT >= 29;
    }
}
