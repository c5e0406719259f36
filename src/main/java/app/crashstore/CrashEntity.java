/*
 * One crash record. load fills its fields from the crash table's columns of the same names, and
 * each field carries the property name the tracking library sends it under.
 */
package app.crashstore;

import com.oplus.nearx.visulization_assist.TrackField;

import app.trackextra.CrashExtra;

/**
 * One stored crash of one module: filled by TrackEventBuilder, kept by CrashStore until it is
 * reported. Its fields are sent as the crash event's properties.
 */
public class CrashEntity extends CrashExtra {
    @TrackField("module_id")
    public long moduleId;
    @TrackField("module_version")
    public String moduleVersion;
    @TrackField("exception")
    public String exception;
    @TrackField("md5")
    public String md5;
    @TrackField("event_time")
    public long eventTime;
    @TrackField("kv_properties")
    public String kvProperties;
}
