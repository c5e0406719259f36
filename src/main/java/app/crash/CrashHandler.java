/*
 * Uncaught-exception handler that prints the trace, reports it through CrashReporter, then
 * forwards it to the handler that was the default when this one was constructed.
 */
package app.crash;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private int crashCount = 0;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            crashCount++;
            if (ex == null) {
                return;
            }
            ex.printStackTrace();

            CrashReporter.report(ex, null);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only if reporting threw; forwarding still happens, but only while the total call
        // count is at most 3.
        if (defaultHandler != null && crashCount <= 3) {
            crashCount++;
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
