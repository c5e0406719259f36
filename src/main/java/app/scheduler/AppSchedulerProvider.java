/*
 * Registered with the router as the SchedulerProvider; each of its four methods calls
 * TransactionManager.getSchedulers() again and returns the matching computation, io, main-thread
 * or new-thread scheduler.
 */
package app.scheduler;

import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.scheduler.IScheduler;
import com.nearme.transaction.TransactionManager;

import network.SchedulerProvider;

@RouterService(interfaces = SchedulerProvider.class)
public class AppSchedulerProvider implements SchedulerProvider {


    @Override
    public IScheduler computation() {
        return TransactionManager.getSchedulers().computation();
    }

    @Override
    public IScheduler io() {
        return TransactionManager.getSchedulers().io();
    }

    @Override
    public IScheduler mainThread() {
        return TransactionManager.getSchedulers().mainThread();
    }

    @Override
    public IScheduler newThread() {
        return TransactionManager.getSchedulers().newThread();
    }
}
