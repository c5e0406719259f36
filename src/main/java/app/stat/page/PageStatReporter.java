/*
 * Turns a PageNode's stat maps into analytics events and into lookup maps. Each map first copies
 * the parent's stats and then the node's own pre-stats, both under a "pre_" prefix, so the node's
 * pre-stats win on equal keys. The node's own stats are added next, then, for events, the common
 * map for its tag. PageStatManager calls the two report methods, and an event is sent only when
 * the merged map has a non-empty page_id.
 */
package app.stat.page;

import android.text.TextUtils;

import app.stat.CdoStatManager;
import app.stat.StatLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageStatReporter {
    /**
     * n is the visible time in milliseconds computed by the manager and is sent as "dur". Later
     * putAll calls win, so a common tag stat replaces a page stat with the same key.
     */
    protected static void reportPageGone(final PageNode pageNode, final long n) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final PageNode prePage = pageNode.getPrePage();
        if (prePage != null) {
            final Map<String, String> statMap = prePage.getStatMap();
            final Iterator<String> iterator = statMap.keySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                // Example: a parent stat page_id=100 becomes pre_page_id=100, and a node pre-stat
                // page_id=200 below then replaces it with 200.
                final String s = iterator.next();
                hashMap.put("pre_" + s, statMap.get(s));
            }
            final Map<String, String> preStatMap = pageNode.getPreStatMap();
            final Iterator<String> iterator2 = preStatMap.keySet().iterator();
            while (iterator2 != null && iterator2.hasNext()) {
                final String s2 = iterator2.next();
                hashMap.put("pre_" + s2, preStatMap.get(s2));
            }
        }
        final Map<String, String> statMap2 = pageNode.getStatMap();
        if (PageStatManager.debugEnabled) {
            TrackLog.logDebug("stat_page_access", "doPageGone:\npre: " + StatLogger.mapToString(hashMap) + "\ncurrent: " + StatLogger.mapToString(statMap2));
        }
        final HashMap<String, String> hashMap2 = new HashMap<String, String>();
        hashMap2.putAll(hashMap);
        hashMap2.putAll(statMap2);
        hashMap2.putAll(CdoStatManager.getCommonStatMapByTag(pageNode.getTag()));
        hashMap2.put("dur", String.valueOf(n));
        // The page_id here may come from the common map, because it was merged last.
        if (!TextUtils.isEmpty(hashMap2.get("page_id"))) {
            CdoStatManager.performSimpleEvent("1002", "304", hashMap2);
        }
    }

    /**
     * Built like the gone report but with no duration, and the page's own page_id is put back
     * after the common map.
     */
    protected static void reportPageVisible(final PageNode pageNode) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final PageNode prePage = pageNode.getPrePage();
        if (prePage != null) {
            final Map<String, String> statMap = prePage.getStatMap();
            for (final String s : statMap.keySet()) {
                hashMap.put("pre_" + s, statMap.get(s));
            }
            final Map<String, String> preStatMap = pageNode.getPreStatMap();
            for (final String s2 : preStatMap.keySet()) {
                hashMap.put("pre_" + s2, preStatMap.get(s2));
            }
        }
        final Map<String, String> statMap2 = pageNode.getStatMap();
        if (PageStatManager.debugEnabled) {
            TrackLog.logDebug("stat_page_access", "doPageVisible:\npre: " + StatLogger.mapToString(hashMap) + "\ncurrent: " + StatLogger.mapToString(statMap2));
        }
        final HashMap<String, String> hashMap2 = new HashMap<String, String>();
        // Read before merging, because the common map may carry its own page_id and replace it.
        final String s3 = statMap2.getOrDefault("page_id", "");
        hashMap2.putAll(hashMap);
        hashMap2.putAll(statMap2);
        hashMap2.putAll(CdoStatManager.getCommonStatMapByTag(pageNode.getTag()));
        // the page's own page id wins over the common stat map
        if (!TextUtils.isEmpty(s3)) {
            hashMap2.put("page_id", s3);
        }
        if (!TextUtils.isEmpty(hashMap2.get("page_id"))) {
            CdoStatManager.performSimpleEvent("1002", "301", hashMap2);
        }
    }

    /**
     * Returns the key of the current page, or an empty string when no page qualifies.
     */
    public static String getCurrentPageName() {
        return PageStatManager.getInstance().getCurrentPageId();
    }

    /**
     * Looks up the node by its key, such as "HomeFragment-123", logging a miss. Returns an empty
     * map when the key is unknown.
     */
    public static Map<String, String> getPageStatMap(String key) {
        return buildStatMap(PageStatManager.getInstance().findPage(key, true));
    }

    /**
     * Uses the same prefix merge as the reports, but adds no common tag stats and no duration.
     */
    protected static Map<String, String> buildStatMap(final PageNode pageNode) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        if (pageNode != null) {
            final HashMap<String, String> hashMap2 = new HashMap<String, String>();
            final PageNode prePage = pageNode.getPrePage();
            if (prePage != null) {
                final Map<String, String> statMap = prePage.getStatMap();
                final Iterator<String> iterator = statMap.keySet().iterator();
                while (iterator != null && iterator.hasNext()) {
                    final String s = iterator.next();
                    hashMap2.put("pre_" + s, statMap.get(s));
                }
                final Map<String, String> preStatMap = pageNode.getPreStatMap();
                final Iterator<String> iterator2 = preStatMap.keySet().iterator();
                while (iterator2 != null && iterator2.hasNext()) {
                    final String s2 = iterator2.next();
                    hashMap2.put("pre_" + s2, preStatMap.get(s2));
                }
            }
            hashMap.putAll(hashMap2);
            hashMap.putAll(pageNode.getStatMap());
        }
        else {
            // The null literal prints as "null" here, not as the key that was looked up.
            TrackLog.logError("stat_page_action", "getPageStatMap failed, " + null + " not existed! ");
        }
        return hashMap;
    }
}
