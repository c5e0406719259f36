/*
 * Holds an application context and a debug flag, fixed once built. The builder may be reused, and
 * each build copies its current values into a new instance.
 */
package data;

import android.content.Context;

/**
 * Risk-data store handle used by RiskManager. It is ready once built with an application
 * context; the values themselves are written to settings by its owner.
 */
public class DataManager {
    private final Context context;
    private final boolean debuggable;

    private DataManager(Builder builder) {
        this.context = builder.context;
        this.debuggable = builder.debuggable;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public static class Builder {
        private Context context;
        private boolean debuggable;

        public Builder context(Context context) {
            // Only the application context is kept, so a passed activity is not held. Null stays
            // null and build accepts it, so getContext may return null.
            this.context = context != null ? context.getApplicationContext() : null;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public DataManager build() {
            return new DataManager(this);
        }
    }
}
