/*
 * Guards a one-time doInit with double-checked locking on a volatile flag and logs how long it
 * took.
 */
package utils;

import android.util.Log;

/**
 * Runs doInit once, on the first ensureInit call; concurrent callers wait for it.
 */
public abstract class InitHelper {

    private final String name;
    private volatile boolean done = false;

    public InitHelper(String name) {
        this.name = name;
    }

    public void ensureInit() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (!done) {
                long start = System.currentTimeMillis();
                doInit();
                // The flag is set only after doInit returns, so if doInit throws, the next
                // ensureInit runs it again.
                done = true;
                Log.i("CdoRouter", name + " init cost " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    protected abstract void doInit();
}
