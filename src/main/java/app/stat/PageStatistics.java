/*
 * Holds no state: every call looks up the current page again, so an event carries the stat map of
 * whichever page is on top at that moment.
 */
package app.stat;

import java.util.Map;

import app.stat.page.PageStatReporter;

/**
 * Page-level events (a page shown or resumed): the event goes out through CdoStatManager with the
 * stat map of the page currently on top (PageStatManager), empty when no page is tracked.
 * c is the same call under the name some callers use.
 */
public class PageStatistics {

    public static void report(String category, String key) {
        Map<String, String> pageStat = PageStatReporter.getPageStatMap(PageStatReporter.getCurrentPageName());
        CdoStatManager.performSimpleEvent(category, key, pageStat);
    }

    /**
     * Plain delegation to report, with no behaviour of its own.
     */
    public static void c(String category, String key) {
        report(category, key);
    }
}
