/*
 * Starts or stops game-mode listening for GameMode in two ways: by sending a request that carries
 * a listener binder, or by registering a receiver for four enter/stop broadcast actions. The
 * request path logs the response and swallows exceptions, so callers get no result and no error.
 * The receiver path lets Context exceptions reach the caller.
 */
package com.heytap.thor.common.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.oplus.cosa.exported.ICOSAGameModeListener;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.c_2;

import logging.CmLog;

/**
 * 游戏模式相关接口
 */
public class GameModeHelper {

    private static String TAG = "GameModeHelper";

    /**
     * Built from bytes with the platform default charset when the class loads. It is used only as
     * the prefix of the two action constants below.
     */
    private static final String vendorPrefix = new String(new byte[]{111, 112, 112, 111});

    private static final String vendorPackage = new String(new byte[]{111, 112, 108, 117, 115});

    /**
     * These two constants and the two hard-coded actions registered below are the same four
     * strings that GameMode's receiver tests, so adding an action means changing both places.
     */
    public static final String ACTION_GAME_ENTER = vendorPrefix + ".intent.action.GAMESPACE_ENTER";
    public static final String ACTION_GAME_STOP = vendorPrefix + ".intent.action.GAMESPACE_STOP";

    public static void registerListener(ICOSAGameModeListener.Stub listener) {
        CmLog.debug(TAG, "开始注册游戏模式监听");
        // The request carries "register_game_mode_listener" and the stub's binder under
        // "callback". unregisterListener sends the same binder, so callers must pass the identical
        // stub instance to both methods.
        Request request = new Request.b_2()
                .c("com.oplus.cosa.exported")
                .b("register_game_mode_listener")
                .d("callback", listener.asBinder())
                .a();
        try {
            Response response = c_2.n(request).d();
            CmLog.debug(TAG, "注册游戏模式监听的response, "
                    + "message: " + response.i()
                    + " code: " + response.h()
                    + " bundle: " + response.f());
            // The result of response.m() only chooses which log line is written. Nothing is
            // returned or thrown, so a failed registration is silent to the caller.
            if (response.m()) {
                CmLog.debug(TAG, "注册游戏模式监听成功!");
            } else {
                CmLog.debug(TAG, "注册游戏模式监听失败");
            }
        } catch (Exception e) {
            CmLog.debug(TAG, "出现异常 " + e.getStackTrace());
            e.printStackTrace();
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GAME_ENTER);
        intentFilter.addAction(ACTION_GAME_STOP);
        intentFilter.addAction("oplus.intent.action.GAMESPACE_ENTER");
        intentFilter.addAction("oplus.intent.action.GAMESPACE_STOP");
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void unregisterListener(ICOSAGameModeListener.Stub listener) {
        CmLog.debug(TAG, "开始取消注册游戏模式监听");
        Request request = new Request.b_2()
                .c("com.oplus.cosa.exported")
                .b("unregister_game_mode_listener")
                .d("callback", listener.asBinder())
                .a();
        try {
            Response response = c_2.n(request).d();
            CmLog.debug(TAG, "取消注册游戏模式监听的response, "
                    + "message: " + response.i()
                    + " code: " + response.h()
                    + " bundle: " + response.f());
            if (response.m()) {
                CmLog.debug(TAG, "取消注册游戏模式监听成功!");
            } else {
                CmLog.debug(TAG, "取消注册游戏模式监听失败");
            }
        } catch (Exception e) {
            CmLog.debug(TAG, "出现异常 " + e.getStackTrace());
            e.printStackTrace();
        }
    }

    public static void unregisterReceiver(Context context,BroadcastReceiver broadcastReceiver) {
        // Throws IllegalArgumentException if this receiver was never registered on the Context.
        // GameMode catches that.
        context.unregisterReceiver(broadcastReceiver);
    }
}
