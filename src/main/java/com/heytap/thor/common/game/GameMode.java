/*
 * Relays game-mode enter and exit events to one GameModeCallback through a channel that the
 * constructor flag picks once: a binder stub that GameModeHelper registers remotely, or a
 * broadcast receiver registered on the given Context. registerListener stores the callback and
 * starts delivery. unregisterListener clears the callback first and then removes whichever channel
 * the same flag chose.
 */
package com.heytap.thor.common.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.oplus.cosa.exported.ICOSAGameModeListener;

import logging.CmLog;

/**
 * 游戏模式相关接口
 */
public class GameMode {
    private boolean cosaMode;
    private BroadcastReceiver receiver;

    private GameModeCallback listener;

    /**
     * One stub lives as long as the object, so unregistration sends the same binder that
     * registration sent. Each callback reads the listener field again on every event, so an event
     * that arrives after unregisterListener has cleared it is dropped.
     */
    private ICOSAGameModeListener.Stub callbackStub = new ICOSAGameModeListener.Stub() {
        @Override
        public void enterGameMode(String scenenMode) throws RemoteException {
            CmLog.debug("GameMode", "enter ---> " + scenenMode);
            if (listener != null) {
                listener.enterGameMode(scenenMode);
            }
        }

        @Override
        public void exitGameMode(String scenenMode) throws RemoteException {
            CmLog.debug("GameMode", "exit --> " + scenenMode);
            if (listener != null) {
                listener.exitGameMode(scenenMode);
            }
        }
    };

    public GameMode(boolean isCosa) {
        this.cosaMode = isCosa;
    }

    /**
     * 注册游戏模式状态监听
     */
    public void registerListener(Context context, GameModeCallback listener) {
        this.listener = listener;
        // Every call builds a new receiver, even in stub mode where it is never registered, and
        // overwrites the field, so only the latest receiver can be unregistered later.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CmLog.debug("GameMode", "game broadcast:" + intent.getAction());
                // Each action is compared, ignoring case, with a built constant and a hard-coded
                // string. A null action matches neither and is ignored. This path always passes an
                // empty scene mode.
                if (GameModeHelper.ACTION_GAME_ENTER.equalsIgnoreCase(intent.getAction())
                        || "oplus.intent.action.GAMESPACE_ENTER".equalsIgnoreCase(intent.getAction())) {
                    if (GameMode.this.listener != null) {
                        GameMode.this.listener.enterGameMode("");
                    }
                } else if (GameModeHelper.ACTION_GAME_STOP.equalsIgnoreCase(intent.getAction())
                        || "oplus.intent.action.GAMESPACE_STOP".equalsIgnoreCase(intent.getAction())) {
                    if (GameMode.this.listener != null) {
                        GameMode.this.listener.exitGameMode("");
                    }
                }
            }
        };
        if (cosaMode) {
            GameModeHelper.registerListener(callbackStub);
        } else {
            GameModeHelper.registerReceiver(context, receiver);
        }
    }

    /**
     * 取消注册游戏模式状态监听
     */
    public void unregisterListener(Context context, GameModeCallback listener) {

        try {
            // The listener is cleared before teardown, so late callbacks are dropped even if
            // teardown throws. Every Throwable is swallowed, including the
            // IllegalArgumentException that Context.unregisterReceiver throws for a receiver that
            // was never registered.
            this.listener = null;
            if (cosaMode) {
                GameModeHelper.unregisterListener(callbackStub);
            } else {
                GameModeHelper.unregisterReceiver(context, receiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public interface GameModeCallback {
        void enterGameMode(String scenenMode);
        void exitGameMode(String scenenMode);
    }
}
