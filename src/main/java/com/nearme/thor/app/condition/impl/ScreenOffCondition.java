/*
 * Exposes screen state as a flag: STATE_OFF (1) or STATE_ON (2). start seeds flags from
 * PowerManager.isScreenOn and registers a receiver for screen on and off broadcasts. On the
 * executor, each broadcast is mapped to a state, and listeners are notified only when it differs
 * from flags. stop unregisters and clears the receiver so start can run again. The static
 * isScreenOff gives the same reading for callers that have only a Context.
 */
package com.nearme.thor.app.condition.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import thor.util.Logger2;

import com.nearme.thor.app.exception.ConditionException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import condition.ConditionInfo;
import condition.FlagCondition;

public class ScreenOffCondition extends FlagCondition {
    private BroadcastReceiver screenReceiver = null;

    public ScreenOffCondition(Context context, Executor executor) {
        super(context, executor);
    }

    /**
     * Used only to seed flags in start; later changes come from broadcasts.
     */
    private boolean isScreenCurrentlyOff() {
        PowerManager pm = (PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }

    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }

    @Override
    public synchronized void stop() {
        try {
            if (screenReceiver != null) {
                getContext().unregisterReceiver(screenReceiver);
            }
        } catch (Throwable e) {
            Logger2.logDebug("ScreenOffCondition", "destory failed:" + e.getMessage());
            e.printStackTrace();
        }
        screenReceiver = null;
    }

    @Override
    public ConditionException createException(ConditionInfo conditionInfo) {
        ScreenOffException exception = new ScreenOffException(flags);
        exception.setMessage(describeMismatch(conditionInfo));
        return exception;
    }

    @Override
    public synchronized void start() {
        // A non-null receiver means already started, so repeated calls do not register twice.
        if(screenReceiver != null){
            return;
        }

        flags = isScreenCurrentlyOff() ? STATE_OFF : STATE_ON;

        screenReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, final Intent intent) {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Intents without an action are ignored and leave flags as it is.
                        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                            return;
                        }

                        // Any action other than screen-off is treated as on; the filter admits
                        // only the two screen actions.
                        int state = Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                                ? STATE_OFF : STATE_ON;
                        if (flags != state) {
                            flags = state;
                            notifyListeners(ScreenOffCondition.this);
                        }
                    }
                });
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // This call is not wrapped in a try, so a registration exception reaches start's caller
        // with screenReceiver already assigned.
        getContext().registerReceiver(screenReceiver, intentFilter);
    }


    @Override
    public Map<Integer, String> flagNames() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(STATE_OFF, "ScreenOff");
        map.put(STATE_ON, "ScreenOn");
        return map;
    }

    @Override
    public String conditionName() {
        return "ScreenOffCondition";
    }

    /**
     * These are the values flags takes, and the keys used by flagNames.
     */
    static final int STATE_OFF = 1;
    static final int STATE_ON = 2;

    public static class ScreenOffException extends ConditionException {
        public int realFlag;

        public ScreenOffException(int flag) {
            this.realFlag = flag;
        }

        public int getStatFlag() {
            return realFlag;
        }
    }
}
