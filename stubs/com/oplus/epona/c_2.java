// Stand-in for the maker's Epona IPC entry point (com.oplus.epona.Epona, obfuscated c_2): n(request)
// makes a call, d() runs it. Calls reach the in-process stand-ins of the OS components (here the
// game-mode service); any other component answers "no such component".
package com.oplus.epona;

import com.oplus.cosa.exported.GameModeService;

public final class c_2 {

    private c_2() {
    }

    public static Call n(Request request) {
        return new Call(request);
    }

    public static final class Call {
        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        public Response d() {
            if (GameModeService.COMPONENT.equals(request.getComponentName())) {
                return GameModeService.handle(request);
            }
            return Response.error(-3, "no such component " + request.getComponentName());
        }
    }
}
