/*
 * A condition that runs its work on a supplied Executor. When none was given, tasks run directly
 * on the calling thread.
 */
package condition;

import android.content.Context;

import java.util.concurrent.Executor;

public abstract class ExecutorCondition extends Condition {

    private Executor executor;

    public ExecutorCondition(Context context, Executor executor) {
        super(context);
        this.executor = executor;
    }

    protected Executor getExecutor() {
        // When no executor was supplied, a new DirectExecutor is made on each call; it holds no
        // state.
        return executor != null ? executor : new DirectExecutor();
    }

    /**
     * Executor running tasks on the calling thread
     */
    private static class DirectExecutor implements Executor {

        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }
}
