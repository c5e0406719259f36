// Stand-in for the tracking SDK's module launcher (obfuscated d_2, "TrackLauncher", not
// available): a(context, moduleId) makes the launcher of one module; c(config) gives it its crash
// config and registers it with the crash handler (app.track.TrackCrashHandler), which then asks
// b() for a builder of the module's crash event on every uncaught exception.
package com.oplus.nearx.track;

import android.content.Context;

import app.track.AppContextHolder;
import app.track.TrackCrashHandler;
import app.track.TrackEventBuilder;

public class d_2 {

    private final long moduleId;
    private volatile b_2 crashConfig;

    private d_2(long moduleId) {
        this.moduleId = moduleId;
    }

    public static d_2 a(Context context, long moduleId) {
        AppContextHolder.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return new d_2(moduleId);
    }

    public d_2 c(b_2 config) {
        this.crashConfig = config;
        TrackCrashHandler.getInstance().registerListener(this);
        return this;
    }

    public TrackEventBuilder b() {
        return new TrackEventBuilder(moduleId, crashConfig);
    }
}
