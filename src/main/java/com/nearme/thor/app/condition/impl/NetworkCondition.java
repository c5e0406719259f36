/*
 * Maps the device's connectivity to one flag value: 8 for unmetered wifi, 4 for metered wifi, 2
 * for another connected network, 1 for disconnected, and 0 when no ConnectivityManager is
 * available. start seeds flags with a query and registers a receiver for connectivity and wifi
 * state broadcasts. Each broadcast re-queries on the executor and notifies listeners on change,
 * unless the broadcast marks a deep-sleep restore while connected. isSatisfied also re-queries
 * before delegating, so a check does not depend on broadcasts arriving. stop unregisters and
 * clears the receiver.
 */
package com.nearme.thor.app.condition.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import thor.util.DownloadLogUtil;
import thor.util.Logger2;

import com.nearme.thor.app.exception.ConditionException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import condition.ConditionInfo;
import condition.FlagCondition;

public class NetworkCondition extends FlagCondition {
    private BroadcastReceiver networkReceiver = null;

    public NetworkCondition(Context context, Executor executor) {
        super(context, executor);
    }

    /**
     * Returns exactly one of 0, 1, 2, 4 or 8. For example, an active wifi that is connected,
     * available and metered gives 4. An active mobile network that is connected gives 2. No active
     * network, but some network in getAllNetworkInfo connected and available, gives 2. Nothing
     * connected gives 1.
     */
    private int queryNetworkFlag(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            DownloadLogUtil.logWarn("download_condition", conditionName() + " couldn't get connectivity manager");
            return 0;
        }

        NetworkInfo info = null;
        // If the lookup throws, info stays null and the code falls through to the scan of all
        // networks.
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger2.logWarn("download_condition", "getNetworkStateFlag exception:" + e.getMessage());
        }

        int newflags = 0;
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI
                && info.isConnectedOrConnecting() && info.isAvailable()) {

            boolean isMetered = false;
            // If the metered check throws, the wifi counts as unmetered and yields 8.
            try {
                isMetered = cm.isActiveNetworkMetered();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (isMetered) {
                newflags |= 4; // metered_wifi
            } else {
                newflags |= 8; // wifi
            }
        } else {
            // Covers a non-wifi active network and a wifi that is not usable; either still counts
            // as data if any listed network is connected and available.
            if ((info != null && info.isConnectedOrConnecting() && info.isAvailable()) || hasConnectedNetwork(cm)) {
                newflags |= 2; // data
            } else {
                newflags |= 1; // disconnected
            }
        }

        return newflags;
    }

    /**
     * Returns true at the first network that is both connected-or-connecting and available; a null
     * array or any exception gives false.
     */
    private boolean hasConnectedNetwork(ConnectivityManager connectivityManager) {
        try {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos == null) {
                return false;
            }

            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].isConnectedOrConnecting() && networkInfos[i].isAvailable()) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized void stop() {
        try {
            if (networkReceiver != null) {
                getContext().unregisterReceiver(networkReceiver);
            }
        } catch (Throwable e) {
            Logger2.logDebug("NetworkCondition", "destory failed:" + e.getMessage());
            e.printStackTrace();
        }
        networkReceiver = null;
    }

    @Override
    public ConditionException createException(ConditionInfo conditionInfo) {
        NetStateException exception = new NetStateException(flags);
        exception.setMessage(describeMismatch(conditionInfo));
        return exception;
    }

    @Override
    public synchronized void start() {
        if(networkReceiver != null){
            return;
        }

        // Set synchronously so status() and checks have a value before the first broadcast
        // arrives.
        flags = queryNetworkFlag(getContext());

        DownloadLogUtil.logDebug("download_condition", "init " + conditionName() + " is : " + status());

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Work moves to the executor and uses the receiver's context for the query.
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        int value = queryNetworkFlag(context);
                        DownloadLogUtil.logDebug("download_condition", conditionName() +" onReceive : " + describeValue(value));
                        // connected (data, metered wifi or wifi) after a deep-sleep restore: no notification
                        boolean enabledByDeepSleep = (value & (2 | 4 | 8)) != 0 && intent.getBooleanExtra("deepsleeprestore", false);
                        DownloadLogUtil.logDebug("download_condition", conditionName() + " enabledBydeepsleep : " + enabledByDeepSleep);
                        // flags is updated even when the notification is skipped. For example,
                        // going from 1 to 8 on a deep-sleep restore broadcast stores 8 without
                        // telling listeners, and a later broadcast reporting 8 sees no change
                        // either.
                        if (value != flags) {
                            flags = value;
                            if (!enabledByDeepSleep) {
                                notifyListeners(NetworkCondition.this);
                            }
                        }
                        flags = value;
                    }
                });
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A registration failure is only printed; networkReceiver stays set, so start returns
        // early until stop. flags then refreshes only through isSatisfied.
        try {
            getContext().registerReceiver(networkReceiver, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSatisfied(ConditionInfo conditionInfo) {
        // Queries fresh on every check rather than trusting the last broadcast.
        flags = queryNetworkFlag(getContext());
        return super.isSatisfied(conditionInfo);
    }

    @Override
    public Map<Integer, String> flagNames() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(8, "wifi");
        map.put(4, "metered_wifi");
        map.put(2, "data");
        map.put(1, "disconnected");
        return map;
    }

    @Override
    public String conditionName() {
        return "NetworkCondition";
    }

    public static class NetStateException extends ConditionException {
        public int realFlag;

        public NetStateException(int flag) {
            this.realFlag = flag;
        }

        public int getStatFlag() {
            return realFlag;
        }
    }
}
