// Stand-in for the maker's framework wrapper of android.view.Window (com.oplus.wrapper.view):
// addSystemFlags calls the hidden Window.addSystemFlags(int).
package com.oplus.wrapper.view;

import java.lang.reflect.Method;

public class Window {
    private final android.view.Window window;

    public Window(android.view.Window window) {
        this.window = window;
    }

    public void addSystemFlags(int flags) {
        try {
            Method m = android.view.Window.class.getMethod("addSystemFlags", int.class);
            m.invoke(window, flags);
        } catch (ReflectiveOperationException e) {
            throw new UnsupportedOperationException("addSystemFlags", e);
        }
    }
}
