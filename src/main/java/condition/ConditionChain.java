/*
 * Checks a ConditionInfo against an ordered list of conditions and turns the first unsatisfied one
 * into that condition's ConditionException. A null result means every condition passed.
 */
package condition;

import com.nearme.thor.app.exception.ConditionException;

import java.util.ArrayList;
import java.util.List;

/**
 * All conditions
 */
public class ConditionChain {

    /**
     * All conditions
     */
    final List<Condition> conditions;

    public ConditionChain(List<Condition> conditions) {
        if (conditions != null) {
            // The list is copied, so later changes to the caller's list do not affect this chain.
            this.conditions = new ArrayList<>(conditions);
        } else {
            // A null list becomes an empty chain, and check then always returns null.
            conditions = new ArrayList<>();
            this.conditions = conditions;
        }
    }

    public static ConditionException toException(Condition condition, ConditionInfo downloadInfo) {
        // A null condition, meaning nothing failed, gives a null exception.
        return condition != null ? condition.createException(downloadInfo) : null;
    }

    /**
     * find unsatisfied condition
     */
    public Condition findUnsatisfied(ConditionInfo info) {
        // Order matters: only the first failing condition is reported, even if later ones fail
        // too.
        for (Condition condition : conditions) {
            if (!condition.isSatisfied(info)) {
                return condition;
            }
        }
        return null;
    }

    public ConditionException check(ConditionInfo context) {
        return toException(findUnsatisfied(context), context);
    }
}
