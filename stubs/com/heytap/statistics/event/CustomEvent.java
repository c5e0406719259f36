// Stand-in for the legacy statistics SDK's custom event (com.heytap.statistics, not available):
// an event tag (category), an event id and its key/value properties.
package com.heytap.statistics.event;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {
    private final String eventTag;
    private final String eventId;
    private final Map<String, String> properties;

    public CustomEvent(String eventTag, String eventId, Map<String, String> properties) {
        this.eventTag = eventTag;
        this.eventId = eventId;
        this.properties = properties == null ? new HashMap<>() : properties;
    }

    public String getEventTag() {
        return eventTag;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
