/*
 * A condition whose current state is an int bit set held in flags. That state is compared by
 * bitwise AND with an Integer expectation stored in ConditionInfo under the condition's name. The
 * text for status and mismatch messages comes from flagNames, which maps bit values to names and
 * can be overridden. A missing or non-Integer expectation counts as satisfied, but a null info
 * does not.
 */
package condition;

import android.content.Context;

import com.nearme.thor.app.exception.ConditionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class FlagCondition extends ExecutorCondition {

    public FlagCondition(Context context, Executor executor) {
        super(context, executor);
    }

    /**
     * Subclasses set this field; nothing here synchronizes access to it.
     */
    protected int flags;

    @Override
    public String status() {
        /**
         * flags may have several value,
         * iterate all the flags , add the hit flag with flagNames param
         */
        if (flagNames() == null || flagNames().isEmpty()) {
            // With no name table, the status cannot be described.
            return "unknown";
        }

        List<String> names = new ArrayList<>();
        // The key 0 never matches, because 0 & flags is always 0, so "default" never appears. For
        // flags = 3, both 1 and 2 match, giving "satisfied" and "unsatisfied" in the map's
        // iteration order.
        for (int f : flagNames().keySet()) {
            if ((flags & f) != 0) {
                names.add(flagNames().get(f));
            }
        }

        if (names.isEmpty()) {
            // This covers flags = 0 or bits with no name, for example 4.
            return "unknown";
        }

        StringBuilder sb = new StringBuilder();
        /**
         * join names by symbol '|' string
         */
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i));
            if (i != names.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    @Override
    public ConditionException createException(ConditionInfo downloadInfo) {
        ConditionException ex = new ConditionException();
        // Example message: with expected 1 and flags 2, the text is name + "#expected : satisfied
        // but real : unsatisfied".
        ex.setMessage(conditionName() + "#" + describeMismatch(downloadInfo));
        return ex;
    }

    @Override
    public String describeMismatch(ConditionInfo item) {
        if (item == null) {
            return "download info is null";
        }
        if (!item.hasCondition(conditionName())) {
            return "info dont watch condition " + conditionName();
        } else {
            // An Integer expectation is shown through the flag names, while any other value is
            // printed as is.
            if (item.getCondition(conditionName()) instanceof Integer) {
                return "expected : " + describeValue((Integer) item.getCondition(conditionName())) + " but real : " + describeValue(flags);
            }
            return "expected : " + item.getCondition(conditionName()) + " but real : " + describeValue(flags);
        }
    }

    @Override
    public boolean isSatisfied(ConditionInfo info) {
        if (info == null) {
            return false;
        }

        if (!info.hasCondition(conditionName())) {
            // An absent key means this info places no demand on this condition.
            return true;
        }

        Object raw = info.getCondition(conditionName());
        if (!(raw instanceof Integer)) {
            // A non-Integer expectation cannot be bit-tested, so it is treated as met.
            return true;
        }

        // Example: flags 2 with expected 1 gives 2 & 1 = 0, so the check fails; with expected 3 it
        // gives 2, so it passes. An expected value of 0 can never pass.
        return matchesBits(this.flags, (Integer) raw);
    }

    /**
     * This uses the same naming and joining as status, but works on any value. That lets the
     * expected value and the real value be described the same way.
     */
    public String describeValue(int f) {
        if (flagNames() == null || flagNames().isEmpty()) {
            return "unknown";
        }

        List<String> names = new ArrayList<>();
        for (int flag : flagNames().keySet()) {
            if ((flag & f) != 0) {
                names.add(flagNames().get(flag));
            }
        }

        if (names.isEmpty()) {
            return "unknown";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i));
            if (i != names.size() - 1) {
                sb.append("|");
            }
        }

        return sb.toString();
    }

    /**
     * A new map is built on each call, and status and describeValue call it several times per use.
     */
    public Map<Integer, String> flagNames() {
        Map<Integer, String> names = new HashMap<>();
        names.put(0, "default");
        names.put(1, "satisfied");
        names.put(2, "unsatisfied");
        return names;
    }

    private boolean matchesBits(int condition, int expectedFlags) {
        // Sharing any one bit is enough; not all expected bits need to be set.
        return (condition & expectedFlags) != 0;
    }
}
