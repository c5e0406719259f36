/*
 * Reusable two-element holder whose equality and hash line up with androidx Pair, so one instance
 * can be refilled with set and used to probe collections keyed by Pair without allocating a new
 * pair.
 */
package animation;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.util.Pair;

/**
 * A mutable tuple of two elements. Equality is checked against {@link Pair} instances.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MutablePair<T> {
    @Nullable T first;
    @Nullable T second;

    /**
     * Null-tolerant equality: true for the same reference, including both null, otherwise defers
     * to first.equals.
     */
    private static boolean objectsEqual(Object first, Object second) {
        return (first == second) || (first != null && first.equals(second));
    }

    /**
     * Convenience method for setting both elements at once.
     */
    public void set(T first, T second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        // Only a Pair can compare equal; another MutablePair holding the same elements returns
        // false here.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair other = (Pair) obj;
        return (objectsEqual(other.first, first)
                && objectsEqual(other.second, second));
    }

    @Override
    public int hashCode() {
        // XOR of the element hashes with null counted as 0, so swapping the two elements gives the
        // same hash.
        return (first == null ? 0 : first.hashCode())
                ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
