/*
 * Tracks whether the device is in game mode as a flag value for the condition framework: 2 means
 * gaming, 1 means not gaming. start registers a GameMode callback whose enter and exit events
 * write gamingState and then post a task to the executor. That task copies gamingState into flags
 * and notifies listeners only when the value changed. stop unregisters the callback and clears it,
 * so a later start registers a fresh one. createException reports whatever flag value is held at
 * the time of the check.
 */
package com.nearme.thor.app.condition.impl;

import android.content.Context;

import thor.util.DeviceUtil2;
import thor.util.Logger2;

import com.heytap.thor.common.game.GameMode;
import com.nearme.thor.app.exception.ConditionException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import condition.ConditionInfo;
import condition.FlagCondition;

public class GamingCondition extends FlagCondition {
    private GameMode.GameModeCallback gameModeListener;
    /**
     * Latest value written by the callback; flags only takes it on the executor, so the two can
     * differ for a short time.
     */
    private int gamingState = 1;//1表示不在游戏模式
    private GameMode gameModeManager;

    public GamingCondition(Context context, Executor executor) {
        super(context, executor);
        gameModeManager = new GameMode(DeviceUtil2.isSupported());
    }
    private void notifyGamingStateChanged() {
        // The compare-and-update reads gamingState when the task runs, not when it was posted. So
        // an enter quickly followed by an exit can produce two tasks that both see 1 and notify no
        // one.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (flags != gamingState) {
                    flags = gamingState;
                    notifyListeners(GamingCondition.this);
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        try {
            // Any failure while unregistering is logged and swallowed; the listener is cleared
            // anyway so start can register again.
            if (gameModeListener != null) {
                gameModeManager.unregisterListener(getContext(), gameModeListener);
            }
        } catch (Throwable e) {
            Logger2.logDebug("GamingCondition", "destory failed:" + e.getMessage());
            e.printStackTrace();
        }
        gameModeListener = null;
    }

    @Override
    public ConditionException createException(ConditionInfo conditionInfo) {
        GamingException exception = new GamingException(flags);
        exception.setMessage(describeMismatch(conditionInfo));
        return exception;
    }

    @Override
    public synchronized void start() {
        // A non-null listener means start already ran, so repeated calls do not register a second
        // callback.
        if(gameModeListener != null){
            return;
        }

        // Always begins as not gaming, whatever the real state; flags changes only after a
        // callback fires.
        flags = 1;

        gameModeListener = new GameMode.GameModeCallback() {
            @Override
            public void enterGameMode(String gameName) {
                Logger2.logDebug("GamingCondition", "进入游戏模式 ---> " + gameName);
                gamingState = 2;

                notifyGamingStateChanged();
            }

            @Override
            public void exitGameMode(String gameName) {
                Logger2.logDebug("GamingCondition", "退出游戏模式 --> " + gameName);
                gamingState = 1;

                notifyGamingStateChanged();
            }
        };

        gameModeManager.registerListener(getContext(), gameModeListener);
    }

    @Override
    public boolean isSatisfied(ConditionInfo conditionInfo) {
        return super.isSatisfied(conditionInfo);
    }

    @Override
    public Map<Integer, String> flagNames() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(2, "gaming");
        map.put( 1, "Not gaming");
        return map;
    }

    @Override
    public String conditionName() {
        return "GamingCondition";
    }

    public static class GamingException extends ConditionException {
        public int realFlag;

        /**
         * Captures the flag value seen when the condition failed; getStatFlag returns it
         * unchanged.
         */
        public GamingException(int flag) {
            this.realFlag = flag;
        }

        public int getStatFlag() {
            return realFlag;
        }
    }
}
