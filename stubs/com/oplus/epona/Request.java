// Stand-in for the maker's Epona IPC request (com.oplus.epona.Request): a call to an action of a
// component with a Bundle of arguments. Builder methods keep the obfuscated names the app calls:
// c = component, b = action, d = put binder, a = build.
package com.oplus.epona;

import android.os.Bundle;
import android.os.IBinder;

public final class Request {

    private final String componentName;
    private final String actionName;
    private final Bundle bundle;

    private Request(b_2 builder) {
        this.componentName = builder.componentName;
        this.actionName = builder.actionName;
        this.bundle = builder.bundle;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public static final class b_2 {
        private String componentName;
        private String actionName;
        private final Bundle bundle = new Bundle();

        public b_2 c(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public b_2 b(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public b_2 d(String key, IBinder binder) {
            bundle.putBinder(key, binder);
            return this;
        }

        public Request a() {
            return new Request(this);
        }
    }
}
