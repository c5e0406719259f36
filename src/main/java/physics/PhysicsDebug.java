/*
 * Static debug switches plus a Log.d wrapper; logWorld uses the tag PhysicsWorld.
 */
package physics;

import android.util.Log;

/** Some utils to aid in debugging. */
public class PhysicsDebug {

    /**
     * Public, mutable and false by default; the getters read them directly, so any assignment
     * takes effect at once.
     */
    public static boolean debugLogEnabled;
    public static boolean debugDrawEnabled;

    public static boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }

    public static boolean isDebugDrawEnabled() {
        return debugDrawEnabled;
    }

    public static void logWorld(String msg) {
        logDebug("PhysicsWorld", msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
