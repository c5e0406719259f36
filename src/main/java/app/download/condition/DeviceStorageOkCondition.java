/*
 * Reports a storage-ok condition that counts as satisfied at every check. start() registers a
 * receiver for the system's device-storage-ok broadcast, and each such broadcast hands a listener
 * notification to the executor rather than running listeners in the broadcast callback. start()
 * and stop() are synchronized over the single receiver field, so repeated start() calls keep one
 * registration until stop() clears it.
 */
package app.download.condition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import thor.util.Logger2;

import java.util.concurrent.Executor;

import condition.ConditionInfo;
import condition.FlagCondition;

@Deprecated
public class DeviceStorageOkCondition extends FlagCondition {
    private BroadcastReceiver receiver;

    public DeviceStorageOkCondition(Context context, Executor executor) {
        super(context, executor);
    }

    /**
     * Unregisters the receiver, if any. The field is cleared even when unregistering throws, so a
     * later start() registers a fresh receiver.
     */
    @Override
    public synchronized void stop() {
        try {
            if (receiver != null) {
                getContext().unregisterReceiver(receiver);
            }
        } catch (Throwable e) {
            Logger2.logDebug("DeviceStorageOkCondition", "destory failed:" + e.getMessage());
            e.printStackTrace();
        }
        receiver = null;
    }

    @Override
    public synchronized void start() {
        // A non-null receiver means a registration already exists; returning here avoids
        // registering the same filter twice.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                notifyListeners(DeviceStorageOkCondition.this);
                            }
                        });
                }
            };
        IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK);
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public String conditionName() {
        return "DeviceStorageOkCondition";
    }

    @Override
    public boolean isSatisfied(ConditionInfo conditionInfo) {
        // Returns true whatever info is passed, so this class affects listeners only through the
        // notifications sent on broadcasts.
        return true;
    }
}
