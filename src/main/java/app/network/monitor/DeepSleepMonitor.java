/*
 * Detects periods when the device was suspended by timing a loop of 5 second sleeps against
 * SystemClock.elapsedRealtime, which keeps counting while the device sleeps. startMonitor starts
 * the single background loop, which appends each detected interval to a shared list, and
 * isInDeepSleep checks a timestamp against that list. Intervals are stored in elapsedRealtime
 * units, so callers must pass times from the same clock.
 */
package app.network.monitor;

import android.os.SystemClock;

import com.nearme.network.util.LogUtility;
import com.nearme.common.util.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeepSleepMonitor {
    /**
     * Builds the single instance lazily; getInstance passes null because the constructor takes no
     * argument.
     */
    private static Singleton<DeepSleepMonitor, Void> instanceHolder = new Singleton<DeepSleepMonitor, Void>() {
        @Override
        protected DeepSleepMonitor create(Void ignored) {
            return new DeepSleepMonitor();
        }
    };
    private volatile Thread monitorThread;
    /**
     * A copy-on-write list lets isInDeepSleep iterate while the monitor thread appends; entries
     * are only ever added.
     */
    private List<SleepInterval> sleepIntervals;

    public static DeepSleepMonitor getInstance() {
        return instanceHolder.getInstance(null);
    }

    /**
     * Bounds are inclusive: with an interval [100000, 130000], both 100000 and 130000 report true,
     * while 130001 reports false.
     */
    public boolean isInDeepSleep(long timeMills) {
        try {
            if (this.sleepIntervals != null) {
                for (int i = 0; i < this.sleepIntervals.size(); i++) {
                    SleepInterval item = this.sleepIntervals.get(i);
                    if (timeMills >= item.start && timeMills <= item.end) {
                        return true;
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    public void startMonitor() {
        // Double-checked against a volatile field, so only one monitor thread is ever created even
        // when several threads call this at once.
        if (this.monitorThread == null) {
            synchronized (DeepSleepMonitor.class) {
                if (this.monitorThread == null) {
                    this.monitorThread = new Thread() {
                        @Override
                        public void run() {
                            while (true) {
                                long elapseStart = SystemClock.elapsedRealtime();
                                long currentStart = System.currentTimeMillis();
                                try {
                                    // An interrupt is swallowed, so the loop never ends; an early
                                    // wake only yields a short gap, which is not recorded.
                                    Thread.sleep(5000);
                                } catch (Throwable th) {
                                }
                                long elapseEnd = SystemClock.elapsedRealtime();
                                long currentEnd = System.currentTimeMillis();
                                // waking up much later than the 5 s sleep means the device was suspended
                                if (elapseEnd - elapseStart > 6000L) {
                                    // For example, a loop starting at 100000 and waking at 130000
                                    // exceeds the 6000 ms limit and records [100000, 130000]; the
                                    // log line shows the wall-clock times instead.
                                    DeepSleepMonitor.this.sleepIntervals.add(new SleepInterval(elapseStart, elapseEnd));
                                    LogUtility.debug("DeepsleepMonitor", "found deepsleep [" + currentStart + "," + currentEnd + "], interval: " + (currentEnd - currentStart));
                                }
                            }
                        }
                    };
                    this.monitorThread.start();
                }
            }
        }
    }

    private DeepSleepMonitor() {
        this.sleepIntervals = new CopyOnWriteArrayList();
    }

    private class SleepInterval {
        public long end;
        public long start;

        public SleepInterval(long s, long e) {
            this.start = s;
            this.end = e;
        }
    }
}
