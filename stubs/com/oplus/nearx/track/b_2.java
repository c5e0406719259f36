// Stand-in for the tracking SDK's crash config of one module (obfuscated b_2, "CrashConfig", not
// available): a() the module's extra fields (@TrackField) sent with a crash, b(thread, ex) whether
// this module takes the crash, c() the module's version.
package com.oplus.nearx.track;

import app.trackextra.CrashExtra;

public interface b_2 {
    CrashExtra a();

    boolean b(Thread thread, Throwable ex);

    String c();
}
