/*
 * Process-wide crash tracker. Creating the singleton installs it as the default uncaught-exception
 * handler, chained to the previous one. On a crash it gets a builder from each registered
 * listener, merges the matching events per module and saves them in CrashStore on one worker
 * thread, blocking the crashing thread until that finishes. Saved crashes are sent in batches by a
 * flush requested five seconds after creation and on every fifth crash; each entity goes through
 * FallbackTrackReporter and each batch is removed afterwards.
 */
package app.track;

import android.os.Handler;
import android.os.Looper;

import com.oplus.nearx.track.a_2;
import com.oplus.nearx.track.d_2;

import app.crashstore.CrashEntity;
import app.crashstore.CrashStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class TrackCrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile TrackCrashHandler ins;

    private final a_2 fallbackReporter = new FallbackTrackReporter();

    private Set<d_2> listeners;
    private ExecutorService executor;
    private Handler mainHandler;
    private int crashCount = 0;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private TrackCrashHandler() {
        listeners = new HashSet<>();
        // The single worker thread orders all saves and flushes, so a flush never runs alongside a
        // save.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        scheduleFlush(5000L);
    }

    public static TrackCrashHandler getInstance() {
        if(ins == null){
            synchronized (TrackCrashHandler.class) {
                if(ins == null) {
                    ins = new TrackCrashHandler();
                }
            }
        }
        return ins;
    }

    private void scheduleFlush(long delayMillis) {
        // The delay is timed on the main looper, but the work runs on the executor. Each batch is
        // removed once all its entities have been handed to the reporter, whatever the reporter
        // returns.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CrashStore.BatchIterator iterator = CrashStore.getInstance().batchIterator();
                        while(iterator.hasNext()) {
                            List<CrashEntity> batch = iterator.next();
                            for(CrashEntity event : batch) {
                                fallbackReporter.a(event);
                            }
                            iterator.remove();
                        }
                    }
                });
            }
        }, delayMillis);
    }

    /**
     * Listeners are held in a set, so registering the same one twice has no effect.
     */
    public synchronized void registerListener(d_2 launcher) {
        listeners.add(launcher);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // Copied so the worker iterates a fixed set of listeners.
        final Set<d_2> listenerSnapshot = new HashSet<>(listeners);
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<TrackEventBuilder> builders = new ArrayList<>();
                for(d_2 l : listenerSnapshot) {
                    builders.add(l.b());
                }

                EventMerger merger = new EventMerger(builders);

                List<CrashEntity> eventList = merger.mergeEvents(thread, ex);
                CrashStore.getInstance().save(eventList);
                // The counter is touched only on the worker thread; every fifth saved crash resets
                // it and requests a flush with no delay.
                crashCount ++;
                if(crashCount >= 5) {
                    crashCount = 0;
                    scheduleFlush(0L);
                }
                return true;
            }
        });

        executor.execute(task);
        try {
            // Waits for the save so it completes before the default handler runs, which may end
            // the process. Task failures are ignored, and the finally block still calls the
            // default handler.
            task.get();
        } catch(Exception ignored) {
        } finally {
            if(defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
