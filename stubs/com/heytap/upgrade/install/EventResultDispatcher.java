// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): hands the platform's install results (by the id put in the commit intent) to the observer
// registered for that id.
package com.heytap.upgrade.install;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.SparseArray;

public class EventResultDispatcher {
    public static final String EXTRA_ID = "EventResultDispatcher.EXTRA_ID";
    private static final int MAX_IDS = 1000;

    public interface EventResultObserver {
        void onResult(int status, int legacyStatus, String message, Intent extras);
    }

    public static class OutOfIdsException extends Exception {
    }

    private final SparseArray<EventResultObserver> observers = new SparseArray<>();
    private int nextId = 1;
    private int lastIssued = -1;

    synchronized int newId() throws OutOfIdsException {
        if (nextId > MAX_IDS) {
            throw new OutOfIdsException();
        }
        lastIssued = nextId++;
        return lastIssued;
    }

    /** binds the observer to the id issued last (callers take an id, then add their observer) */
    synchronized int addObserver(EventResultObserver observer) {
        observers.put(lastIssued, observer);
        return lastIssued;
    }

    void dispatch(Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, -1);
        EventResultObserver observer;
        synchronized (this) {
            observer = observers.get(id);
            observers.remove(id);
        }
        if (observer == null) {
            return;
        }
        // as the platform installer's own result persister reads it: no status extra = 0 = success
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        int legacy = intent.getIntExtra("android.content.pm.extra.LEGACY_STATUS", 0);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        observer.onResult(status, legacy, message, intent);
    }
}
