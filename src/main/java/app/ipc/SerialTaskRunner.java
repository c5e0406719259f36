/*
 * Runs submitted tasks one at a time, in the order they were submitted, on a single background
 * thread owned by the instance.
 */
package app.ipc;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SerialTaskRunner {

    private final Executor executor = Executors.newSingleThreadExecutor();

    public synchronized void execute(Runnable r) {
        executor.execute(r);
    }
}
