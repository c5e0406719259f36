/*
 * Gives access to four shared schedulers: computation, io, the Android main thread and new-thread.
 * Each one is created on first request and the same instance is returned on later calls.
 * TransactionManager holds one instance of this provider.
 */
package com.nearme.transaction;

import android.os.Looper;

import com.nearme.scheduler.IScheduler;
import com.nearme.scheduler.schedule.ComputationScheduler;
import com.nearme.scheduler.schedule.IoScheduler;
import com.nearme.scheduler.schedule.LooperScheduler;
import com.nearme.scheduler.schedule.NewThreadScheduler;

public class SchedulerProvider implements network.SchedulerProvider {


	private IScheduler computationScheduler;
	private IScheduler ioScheduler;
	private IScheduler newThreadScheduler;
	private IScheduler mainThreadScheduler;

	/**
	 * Protected, so TransactionManager.getSchedulers() builds the shared instance.
	 */
	protected SchedulerProvider() {

	}

	@Override
	public IScheduler computation() {
		if (null == computationScheduler) {
			computationScheduler = new ComputationScheduler();
		}
		return computationScheduler;
	}

	@Override
	public IScheduler io() {
		if (null == ioScheduler) {
			ioScheduler = new IoScheduler();
		}
		return ioScheduler;
	}

	@Override
	public IScheduler mainThread() {
		if (null == mainThreadScheduler) {
			// Runs scheduled work on the main looper's thread.
			mainThreadScheduler = new LooperScheduler(Looper.getMainLooper());
		}
		return mainThreadScheduler;
	}

	@Override
	public IScheduler newThread() {
		if(null == newThreadScheduler) {
			newThreadScheduler = NewThreadScheduler.create();
		}
		return newThreadScheduler;
	}


}
