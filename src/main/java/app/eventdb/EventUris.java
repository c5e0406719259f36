package app.eventdb;

import android.net.Uri;

public class EventUris {

    private final Uri activityStartedCountUri;
    private final Uri recordCountUri;
    private final Uri resetRecordCountUri;
    private static EventUris instance;

    private EventUris(String appId) {
        activityStartedCountUri = Uri.parse("content://" + appId + ".EventContentProvider/activity_started_count");
        recordCountUri = Uri.parse("content://" + appId + ".EventContentProvider/record_count");
        resetRecordCountUri = Uri.parse("content://" + appId + ".EventContentProvider/reset_record_count_with_type");
    }

    /**
     * The first appId fixes all three URIs. Later values are ignored.
     */
    public static EventUris getInstance(String appId) {
        if (instance == null) {
            instance = new EventUris(appId);
        }
        return instance;
    }

    public Uri getActivityStartedCountUri() {
        return activityStartedCountUri;
    }

    public Uri getRecordCountUri() {
        return recordCountUri;
    }

    public Uri getResetRecordCountUri() {
        return resetRecordCountUri;
    }

}
