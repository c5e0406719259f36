// Stand-in for the tracking SDK's crash callback (obfuscated a_2, "CrashCallback", not available):
// a(entity) reports one stored crash and says whether it was taken; a subclass may hand on to the
// next callback in the field a first.
package com.oplus.nearx.track;

import app.crashstore.CrashEntity;

public abstract class a_2 {

    /** The next callback to try; null when there is none. */
    protected a_2 a;

    public abstract boolean a(CrashEntity crashEntity);
}
