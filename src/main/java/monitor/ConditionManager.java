/*
 * Ties a list of conditions to one listener. setConditions copies the list and builds a chain from
 * it. register attaches a shared BottomAction to each condition and starts it, and unregister
 * detaches and stops them. Each change reaches the listener through that action, with the chain
 * current at that moment. check asks the same chain for the first unmet condition.
 */
package monitor;

import android.content.Context;

import com.nearme.thor.app.exception.ConditionException;

import java.util.ArrayList;
import java.util.List;

import condition.BottomAction;
import condition.Condition;
import condition.ConditionChain;
import condition.ConditionInfo;

/**
 * Watches the download conditions (network, power, ...) while registered: starts them, tells the
 * listener of each change with the whole chain, and checks a task's wishes against them.
 */
public class ConditionManager {

    private final Context context;
    private List<Condition> conditions = new ArrayList<>();
    private ConditionChain chain = new ConditionChain(null);
    private ConditionListener listener;
    /**
     * One action instance is both added and removed, so removeListener gets the same object that
     * addListener received.
     */
    private final BottomAction action = new BottomAction() {
        @Override
        public void onConditionChanged(Condition condition) {
            // Read into a local because this callback takes no lock, and unregister may clear the
            // listener on another thread.
            ConditionListener current = listener;
            if (current != null) {
                current.onConditionChanged(condition, chain);
            }
        }
    };

    public ConditionManager(Context context) {
        this.context = context;
    }

    public synchronized void setConditions(List<Condition> conditions) {
        // A copy, so later changes to the caller's list do not reach the chain; null gives an
        // empty list.
        this.conditions = conditions != null ? new ArrayList<>(conditions) : new ArrayList<>();
        this.chain = new ConditionChain(this.conditions);
    }

    public synchronized boolean isRegistered() {
        return listener != null;
    }

    public synchronized void register(ConditionListener listener) {
        // A second register is ignored: the first listener stays and the conditions are not
        // started twice.
        if (this.listener != null) {
            return;
        }
        this.listener = listener;
        for (Condition condition : conditions) {
            condition.addListener(action);
            condition.start();
        }
    }

    public synchronized void unregister() {
        if (listener == null) {
            return;
        }
        for (Condition condition : conditions) {
            condition.removeListener(action);
            condition.stop();
        }
        listener = null;
    }

    /**
     * The first condition the task's wishes do not meet, as an exception; null when all are met.
     */
    public ConditionException check(ConditionInfo info) {
        return chain.check(info);
    }
}
