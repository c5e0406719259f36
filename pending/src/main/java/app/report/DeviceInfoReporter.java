/*
 * Turns each reported EventRecord whose payload is a String into one text line and passes it to
 * the Logger2 sink given to the constructor, together with the record's event name, its kind and
 * the fixed code from getEventCode. onReport and onRealtimeReport do the same work: buildReport
 * puts the optional category first, then the section that buildExtras makes from the extras map,
 * then the payload. buildExtras rewrites the RAMSize and InternalFreeSpace values with
 * formatGigabytes before they are added.
 */
package app.report;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.lifecycle.EventRecord;
import lordator.Logger2;

/**
 * 汇报设备的信息
 */
public final class DeviceInfoReporter implements ReportListener {

    /**
     * May be null, in which case both report methods drop every event.
     */
    private final Logger2 sink;

    public DeviceInfoReporter(Logger2 logger2) {
        this.sink = logger2;
    }

    /**
     * Divides the parsed number by 1048576 and keeps at most two decimals, for example "2097152"
     * gives "2" and "1572864" gives "1.5"; text that does not parse as a long is treated as 0 and
     * gives "0".
     */
    private static String formatGigabytes(String size) {
        long longSize;
        try {
            longSize = Long.parseLong(size);
        } catch (Throwable e) {
            longSize = 0;
        }
        DecimalFormat format = new DecimalFormat("##.##");
        float gigabytes = longSize / (1024 * 1024f);
        return format.format(gigabytes);
    }

    /**
     * Builds "category|extras|payload", for example "boot|RAMSize:2GB|text"; the category and its
     * "|" are left out when the category is null or empty.
     */
    private static String buildReport(EventRecord event) {
        StringBuilder builder = new StringBuilder();
        // 这里增加事件的记录
        if (!TextUtils.isEmpty(event.category)) {
            builder.append(event.category);
            builder.append("|");
        }

        // The payload is added through StringBuilder.append(Object), so its own string form is
        // what goes into the line.
        builder.append(buildExtras(event))
                .append(event.payload);

        return builder.toString();
    }

    /**
     * Writes entries as "key:value" joined by ", " and closes them with one "|"; a null extras map
     * gives an empty string, so no "|" appears for it.
     */
    private static String buildExtras(EventRecord event) {
        StringBuilder builder = new StringBuilder();
        HashMap<String, String> extras = event.extras;
        if (extras != null) {
            // 获取所有的记录
            Set<Map.Entry<String, String>> entries = extras.entrySet();
            for (Iterator<Map.Entry<String, String>> it = entries.iterator(); it.hasNext(); ) {
                Map.Entry<String, String> next = it.next();
                String key = null;
                String value = null;

                // Any Throwable from reading the entry is swallowed, which leaves key and value
                // null so the entry is skipped below.
                try {
                    key = next.getKey();
                    value = next.getValue();
                } catch (Throwable ignored) {
                }

                // Entries with a null or empty key or value are not written.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if ("RAMSize".equals(key)) {
                        value = formatGigabytes(value) + "GB";
                    }

                    if ("InternalFreeSpace".equals(key)) {
                        value = formatGigabytes(value) + "GB";
                    }

                    builder.append(key);
                    builder.append(":");
                    builder.append(value);
                    // The separator depends only on whether the iterator has more entries, not on
                    // whether those entries get written.
                    if (it.hasNext()) {
                        builder.append(", ");
                    }
                }
            }

            builder.append("|");
        }

        return builder.toString();
    }

    @Override
    public final void onReport(EventRecord event) {
        final Logger2 sink = this.sink;
        // Events whose payload is not a String, including a null payload, are dropped without
        // being logged.
        if (sink == null || !(event.payload instanceof String)) {
            return;
        }

        sink.log(event.eventName, buildReport(event), event.kind, getEventCode());
    }

    /**
     * Passed as the last argument of every log call made by this reporter.
     */
    public final int getEventCode() {
        return 104;
    }

    @Override
    public final void onRealtimeReport(EventRecord data) {
        Logger2 sink = this.sink;
        if (sink == null || !(data.payload instanceof String)) {
            return;
        }

        sink.log(data.eventName, buildReport(data), data.kind, getEventCode());
    }
}
