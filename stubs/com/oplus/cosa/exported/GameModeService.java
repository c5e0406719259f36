// Stand-in for the maker's game-mode OS service (component "com.oplus.cosa.exported", reached through
// the Epona IPC framework). It keeps the registered listeners and tells them when the device enters or
// leaves game mode; setGameMode is how a host (or a test) plays the game.
package com.oplus.cosa.exported;

import android.os.Bundle;
import android.os.RemoteException;

import com.oplus.epona.Request;
import com.oplus.epona.Response;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameModeService {

    public static final String COMPONENT = "com.oplus.cosa.exported";

    private static final List<ICOSAGameModeListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile boolean inGameMode;
    private static volatile String scene = "";

    private GameModeService() {
    }

    /** Handles one Epona call addressed to this component. */
    public static Response handle(Request request) {
        ICOSAGameModeListener listener = ICOSAGameModeListener.Stub.asInterface(
                request.getBundle().getBinder("callback"));
        switch (request.getActionName()) {
            case "register_game_mode_listener":
                if (listener == null) {
                    return Response.error(-2, "callback missing");
                }
                if (!LISTENERS.contains(listener)) {
                    LISTENERS.add(listener);
                }
                return Response.success(new Bundle());
            case "unregister_game_mode_listener":
                if (listener == null) {
                    return Response.error(-2, "callback missing");
                }
                LISTENERS.remove(listener);
                return Response.success(new Bundle());
            default:
                return Response.error(-1, "unknown action " + request.getActionName());
        }
    }

    /** The device enters (true) or leaves (false) game mode; every listener is told. */
    public static void setGameMode(boolean enter, String sceneMode) {
        inGameMode = enter;
        scene = sceneMode == null ? "" : sceneMode;
        for (ICOSAGameModeListener listener : LISTENERS) {
            try {
                if (enter) {
                    listener.enterGameMode(scene);
                } else {
                    listener.exitGameMode(scene);
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    public static boolean isInGameMode() {
        return inGameMode;
    }

    public static int listenerCount() {
        return LISTENERS.size();
    }
}
