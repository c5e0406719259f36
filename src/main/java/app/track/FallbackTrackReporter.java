/*
 * Offers a crash entity to the inherited a first; unless that returns true, the
 * StatisticsTrackReporter singleton's result is returned.
 */
package app.track;

import com.oplus.nearx.track.a_2;

import app.crashstore.CrashEntity;

class FallbackTrackReporter extends a_2 {
    @Override
    public boolean a(CrashEntity crashEntity) {
        if(a != null && a.a(crashEntity)) {
            return true;
        }
        return StatisticsTrackReporter.getInstance().a(crashEntity);
    }
}
