package app.scheduler;

import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.scheduler.IScheduler;
import com.nearme.transaction.b_2;

import network.SchedulerProvider;

/**
 * Registered with the router as the SchedulerProvider. Each scheduler is fetched again on every
 * call and is not cached here.
 */
@RouterService(interfaces = SchedulerProvider.class)
public class AppSchedulerProvider implements SchedulerProvider {


    @Override
    public IScheduler computation() {
        return b_2.c().computation();
    }

    @Override
    public IScheduler io() {
        return b_2.c().io();
    }

    @Override
    public IScheduler mainThread() {
        return b_2.c().mainThread();
    }

    @Override
    public IScheduler newThread() {
        return b_2.c().newThread();
    }
}
