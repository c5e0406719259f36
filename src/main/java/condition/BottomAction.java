/*
 * Callback through which a condition reports its changes to a listener.
 */
package condition;

/**
 * Told when a condition's state changes.
 */
public interface BottomAction {
    void onConditionChanged(Condition condition);
}
