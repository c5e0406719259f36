/*
 * A single query: for a network type, an implementation reports AVAILIBLE, UNAVAILIBLE, or UNKNOWN
 * when it cannot tell.
 */
package com.nearme.thor.core.api.connection;

import com.nearme.thor.core.api.connection.http.IHttpStack;

/**
 * Tells the engine whether a network link can be used right now.
 */
public interface INetStateProvider {

    enum State {
        UNKNOWN,
        AVAILIBLE,
        UNAVAILIBLE
    }

    State getState(IHttpStack.NetworkType type);
}
