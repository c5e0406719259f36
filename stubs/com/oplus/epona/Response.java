// Stand-in for the maker's Epona IPC response (com.oplus.epona.Response). Obfuscated getters as the
// app calls them: m = successful, h = code, i = message, f = bundle.
package com.oplus.epona;

import android.os.Bundle;

public final class Response {

    private final int code;
    private final String message;
    private final Bundle bundle;

    private Response(int code, String message, Bundle bundle) {
        this.code = code;
        this.message = message;
        this.bundle = bundle;
    }

    public static Response success(Bundle bundle) {
        return new Response(1, "success", bundle);
    }

    public static Response error(int code, String message) {
        return new Response(code, message, new Bundle());
    }

    public boolean m() {
        return code == 1;
    }

    public int h() {
        return code;
    }

    public String i() {
        return message;
    }

    public Bundle f() {
        return bundle;
    }
}
