/*
 * Items and their priorities sit in two parallel lists, inserted at the same index under the lock.
 * Iteration uses a copy, so adds made during it are not seen and do not throw.
 */
package utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handlers kept in priority order, highest first; equal priorities keep the order added.
 */
public class HandlerList<T> implements Iterable<T> {

    private final List<T> items = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();

    public synchronized void add(@NonNull T item, int priority) {
        int index = 0;
        // Skipping entries of equal or higher priority puts the new one after its equals: with 5,
        // 0, 0, adding at 0 lands at index 3 and adding at 3 at index 1.
        while (index < priorities.size() && priorities.get(index) >= priority) {
            index++;
        }
        items.add(index, item);
        priorities.add(index, priority);
    }

    public void add(@NonNull T item) {
        add(item, 0);
    }

    public synchronized int size() {
        return items.size();
    }

    @NonNull
    @Override
    public synchronized Iterator<T> iterator() {
        return new ArrayList<>(items).iterator();
    }
}
