/*
 * Tracks battery charge and charging state as a bit set in the inherited flags field, judged
 * against a percentage threshold given at construction. start() registers one receiver for
 * battery-changed, power-connected and power-disconnected broadcasts and seeds flags from the
 * intent that registration returns. On each later broadcast it recomputes the flags on the
 * executor and notifies listeners only when the value differs. stop() unregisters and clears the
 * receiver so start() can register again, and flagNames() labels the three bits.
 */
package app.download.condition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import thor.util.DownloadLogUtil;
import thor.util.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import condition.FlagCondition;

public class PowerOrChargingCondition extends FlagCondition {
    private BroadcastReceiver receiver = null;
    /**
     * Percentage the battery must strictly exceed to count as power enough; a capacity exactly at
     * the threshold leaves that bit unset.
     */
    private int threshold;

    public PowerOrChargingCondition(int threshold_, Context context, Executor executor) {
        super(context, executor);
        threshold = threshold_;
    }

    // Flags: 4 = charging, 2 = power enough, 1 = power low; -1 for a null intent.
    private int computeConditionState(Intent intent) {
        if (intent == null)
            return -1;
        String action = intent.getAction();
        DownloadLogUtil.logDebug("download_condition", "action:" + action);
        boolean isCharging = false;
        boolean isPowerEnough = false;

        if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
            int status = intent.getIntExtra("status", -1);
            // Only status values 2 and 5 count as charging; a missing status extra yields -1,
            // which counts as not charging.
            isCharging = status == 2 || status == 5;
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // Integer percentage: level 45 of scale 100 gives 45, which sets power enough with
            // threshold 30 but not with threshold 45.
            int capacity = level * 100 / scale;
            isPowerEnough = capacity > threshold;

            DownloadLogUtil.logDebug("download_condition", "level = " + level);
        }else if(Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)){
            // Connection broadcasts carry no level, so the capacity is read from BatteryManager
            // instead; if that read throws, power enough is taken as false.
            isCharging = Intent.ACTION_POWER_CONNECTED.equals(action);
            try {
                BatteryManager batteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
                int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                isPowerEnough = capacity > threshold;
                DownloadLogUtil.logDebug("download_condition", "capacity = " + capacity);
            }catch (Throwable e){
                DownloadLogUtil.logWarn("download_condition", "get capacity failed:" + e.getMessage());
                isPowerEnough = false;
            }
        }


        DownloadLogUtil.logDebug("download_condition", "isCharging = " + isCharging + "isPowerEnough = " + isPowerEnough);
        int result = 0;
        if(isCharging){
            result = result | 4;
        }

        if(isPowerEnough){
            result = result | 2;
        }

        // Power low is set only when neither other bit is. For example, not charging at 20% with
        // threshold 30 gives 1, while charging at 80% gives 4|2 = 6. An action matching neither
        // branch also ends up as 1.
        if(!isCharging && !isPowerEnough){
            result = result | 1;
        }

        return result;
    }

    /**
     * Unregisters the receiver, if any. The field is cleared even when unregistering throws, so a
     * later start() registers a fresh receiver.
     */
    @Override
    public synchronized void stop() {
        try {
            if (receiver != null)
                getContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
            Logger2.logDebug("PowerEngoughOrInChargeCondition", "destory failed:" + e.getMessage());
            e.printStackTrace();
        }
        receiver = null;
    }

    @Override
    public synchronized void start() {
        if (receiver != null)
            return;
        // Provisional power-enough value during registration; the result computed from the
        // registration intent below replaces it.
        flags = 2;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        int newFlags = computeConditionState(intent);
                        // A broadcast that leaves the state unchanged, such as a repeated
                        // battery-changed update at the same level, does not notify listeners.
                        if (newFlags != flags) {
                            flags = newFlags;
                            DownloadLogUtil.logDebug("download_condition", "after condition change " + conditionName() + " is : " + status());
                            notifyListeners(PowerOrChargingCondition.this);
                        }
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        Intent intent = getContext().registerReceiver(receiver, filter);
        // registerReceiver returns the current sticky battery-changed intent when one exists. When
        // none exists, the null intent makes the flags -1.
        flags = computeConditionState(intent);

        DownloadLogUtil.logDebug("download_condition", "init " + conditionName() + " is : " + status());
    }


    @Override
    public Map<Integer, String> flagNames() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(4, "Charging");
        map.put(2, "PowerEnough");
        map.put(1, "PowerLow");
        return map;
    }

    @Override
    public String conditionName() {
        return "PowerEngoughOrInChargeCondition";
    }
}
