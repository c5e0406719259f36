/*
 * Gives the router the Android Context it works with.
 */
package app.router.config;

import android.content.Context;

/**
 * The root of the router's URI handlers, handed to CdoRouter.init (see router.AppRouter).
 */
public interface RouterConfig {
    Context getContext();
}
