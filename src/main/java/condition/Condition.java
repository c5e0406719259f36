/*
 * Base for a condition that reports whether a ConditionInfo's expectations are met and tells
 * registered BottomAction listeners when its state changes. Subclasses supply the name, status
 * text, satisfaction check, mismatch text, exception, and start/stop behaviour. The listener list
 * is copy-on-write, so listeners may be added or removed while a notification is iterating, and
 * that notification still runs over the list as it was when it began.
 */
package condition;

import android.content.Context;

import com.nearme.thor.app.exception.ConditionException;

import thor.util.DownloadLogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All condition
 */
public abstract class Condition {

    /**
     * Context
     */
    private Context context;

    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    private List<BottomAction> listeners;

    public Condition(Context context) {
        this.context = context;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * add Bottom Actor Listener
     */
    public void addListener(BottomAction listener) {
        listeners.add(listener);
    }

    /**
     * start
     */
    public abstract void start();

    protected Context getContext() {
        return context;
    }

    /**
     * notify Listeners state
     */
    public void notifyListeners(Condition condition) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        // The log line is written only when at least one listener will be told.
        DownloadLogUtil.logWarn("auto_download", "Condition change " + "condition:" + condition.conditionName() + "#" + "status:" + condition.status());
        for (BottomAction listener : listeners) {
            // Each listener receives the condition passed in, which need not be this one.
            listener.onConditionChanged(condition);
        }
    }

    public void removeListener(BottomAction listener) {
        // List.remove drops only the first occurrence, so a listener added twice must be removed
        // twice.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public abstract String conditionName();

    /**
     * current status
     */
    public abstract String status();

    /**
     * create a ConditionException for the downloadInfo
     */
    public abstract ConditionException createException(ConditionInfo downloadInfo);

    /**
     * display the status , use in Exception#message
     */
    public abstract String describeMismatch(ConditionInfo item);

    @Override
    public String toString() {
        // The result is the name and status joined by '#'. For example, with the FlagCondition
        // status it could read "name#satisfied".
        return conditionName() + "#" + status();
    }

    /**
     * stop
     */
    public abstract void stop();

    /**
     * check the ConditionInfo
     */
    public abstract boolean isSatisfied(ConditionInfo info);
}
