/*
 * Records which tasks may run each time a condition changes, and logs the change with the task
 * keys. update keeps the caller's map itself, not a copy, so later changes to that map show
 * through getLastSatisfied. That method returns null before the first update.
 */
package app.download2;

import android.content.Context;

import java.util.Map;

import condition.Condition;
import thor.util.DownloadLogUtil;

/**
 * Keeps track of which tasks may run under the conditions as they change, and logs each change.
 */
public class AutoDownloadNotifier {

    private final Context context;
    private Map<String, DownloadTask> lastSatisfied;

    public AutoDownloadNotifier(Context context) {
        this.context = context;
    }

    public void update(Condition condition, Map<String, DownloadTask> satisfiedTasks) {
        lastSatisfied = satisfiedTasks;
        DownloadLogUtil.logDebug("auto_download", "notify " + condition + " satisfied:" + satisfiedTasks.keySet());
    }

    public Map<String, DownloadTask> getLastSatisfied() {
        return lastSatisfied;
    }
}
