/*
 * Supplies IScheduler instances for io, main-thread, computation and new-thread work.
 */
package network;

import com.nearme.network.proguard.annotations.DoNotProGuard;
import com.nearme.scheduler.IScheduler;

@DoNotProGuard
public interface SchedulerProvider {

    IScheduler io();

    IScheduler mainThread();

    IScheduler computation();

    IScheduler newThread();
}
