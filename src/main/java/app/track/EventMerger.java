/*
 * Builds at most one crash entity per module id from a list of builders.
 */
package app.track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.crashstore.CrashEntity;

class EventMerger {
    private List<TrackEventBuilder> events;

    EventMerger(List<TrackEventBuilder> events) {
        this.events = events;
    }

    /**
     * Every builder's handle is called in list order. The first matching builder for a module id
     * wins and later matches are dropped, e.g. two matching builders for module 7 give one entity,
     * from the first. Output order follows the hash map, not the list.
     */
    List<CrashEntity> mergeEvents(Thread thread, Throwable ex) {
        Map<Long, CrashEntity> moduleMap = new HashMap<>();
        for(TrackEventBuilder builder : events) {
            boolean matched = builder.handle(thread, ex);
            if(!matched) {
                continue;
            }
            CrashEntity event = builder.buildEvent();
            long key = event.moduleId;

            if(moduleMap.containsKey(key)) {
                continue;
            }
            moduleMap.put(key, event);
        }

        return new ArrayList<>(moduleMap.values());
    }
}
