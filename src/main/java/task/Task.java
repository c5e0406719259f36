/*
 * Base class for cancellable work. run names the thread after the task, calls execute unless the
 * task was already paused or canceled, and then calls the hooks. onFinished runs on every path,
 * and afterwards the thread's previous name is restored, so a pooled thread does not keep the
 * task's name.
 */
package task;

/**
 * A unit of work of the download engine (a file call or a block call), run on the engine's
 * threads. pause and cancel only raise flags; the work checks isTerminated and stops itself.
 */
public abstract class Task implements Runnable {

    protected final String name;
    /**
     * Volatile, so a flag raised from another thread is seen by the running work.
     */
    protected volatile boolean paused;
    protected volatile boolean canceled;

    public Task(String name) {
        this.name = name;
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            if (!isTerminated()) {
                execute();
            }
            // Checked after execute, so a task canceled before it started still gets onCanceled; a
            // task that was only paused gets no callback.
            if (canceled) {
                onCanceled();
            }
        } catch (RuntimeException e) {
            // An interruption wrapped in a RuntimeException ends the task through onInterrupted;
            // any other exception is rethrown after onFinished.
            if (e.getCause() instanceof InterruptedException) {
                onInterrupted((InterruptedException) e.getCause());
            } else {
                throw e;
            }
        } finally {
            onFinished();
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void execute();

    protected void onFinished() {
    }

    protected void onCanceled() {
    }

    protected void onInterrupted(InterruptedException e) {
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isTerminated() {
        return paused || canceled;
    }

    public String getName() {
        return name;
    }
}
