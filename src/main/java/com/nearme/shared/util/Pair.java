/*
 * Pair whose equals and hashCode go through Objects.equals and Objects.hashCode, so null parts are
 * allowed. The hash XORs the two part hashes, so Pair(a, b) and Pair(b, a) hash alike, and a pair
 * of two equal parts hashes to 0.
 */
package com.nearme.shared.util;

/**
 * Two values kept together, equal when both parts are equal (used as a map key).
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return java.util.Objects.equals(p.first, first) && java.util.Objects.equals(p.second, second);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(first) ^ java.util.Objects.hashCode(second);
    }
}
