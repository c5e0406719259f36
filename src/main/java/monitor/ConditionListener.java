/*
 * A single-method callback that receives the condition that changed, together with the chain that
 * is current at that moment.
 */
package monitor;

import condition.Condition;
import condition.ConditionChain;

/**
 * Told when one of the watched conditions changes, with the chain of all of them to check tasks
 * against.
 */
public interface ConditionListener {
    void onConditionChanged(Condition cur, ConditionChain chain);
}
