/*
 * Keeps an in-memory forest of PageNode trees and moves each page through add, visible, response,
 * gone and exit events, all keyed by a string built from the page's owner object. addPage links a
 * new node under an existing parent key and registers the owner with RecycleReferenceManager, so
 * an owner that is collected can still exit its page. Visibility and response are two separate
 * flags: the visible report and its start time fire when the second of the two becomes true, and
 * the gone report sends the time elapsed since then. Exit marks a node destroyed and prunes it,
 * then its destroyed ancestors, once they have no next pages. The single instance is created
 * lazily through InstanceHolder.
 */
package app.stat.page;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.ToastUtil;

import app.recycle.RecycleReference;
import app.recycle.RecycleReferenceManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArraySet;

public class PageStatManager {
    /**
     * Both debug flags start from whether the app is debuggable. Toasts need debugEnabled and
     * toastEnabled together, and toastEnabled starts false.
     */
    public static boolean debugEnabled;
    public static boolean toastEnabled;
    public static boolean buildDebuggable;
    /**
     * Holds only root nodes, meaning nodes that are their own first page; child nodes are reached
     * through getNextPages. A CopyOnWriteArraySet iterates over a snapshot, so adding or removing
     * roots during a search does not throw.
     */
    private static Set<PageNode> pages;
    private RecycleReference.RecycleCallback<PageNode> recycleCallback;

    static {
        debugEnabled = AppUtil.isDebuggable(AppUtil.getAppContext());
        toastEnabled = false;
        buildDebuggable = AppUtil.isDebuggable(AppUtil.getAppContext());
        PageStatManager.pages = new CopyOnWriteArraySet<PageNode>();
    }

    private PageStatManager() {
        // Built once per instance and passed to every register call in addPage, so one callback
        // serves all pages.
        this.recycleCallback = new RecycleReference.RecycleCallback<PageNode>() {
            @Override
            public void onRecycled(final String s, final PageNode pageNode, final RecycleReference recycleReference) {
                if (pageNode == null) {
                    return;
                }
                try {
                    if (!pageNode.isDestroyed()) {
                        // the owner was collected without leaving the page, so leave it now
                        if (PageStatManager.debugEnabled && PageStatManager.toastEnabled) {
                            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(pageNode.getKey() + " has recycled , but not unregister!");
                        }
                        TrackLog.logError("stat_page", "recycle weak callback: reference: " + s + " statPage: " + PageNode.describe(pageNode, true) + " ,isDestroyed: false");
                        // Goes through the full exit path, so a page that is still visible first
                        // gets its gone report and is then pruned.
                        PageStatManager.this.onPageExitById(pageNode.getKey());
                    }
                    else if (PageStatManager.debugEnabled) {
                        TrackLog.logDebug("stat_page", "recycle weak callback: reference: " + s + " statPage: " + PageNode.describe(pageNode, true) + " ,isDestroyed: true");
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        ((Application)AppUtil.getAppContext()).registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * Only logs and never changes state. s2 is the node's stored page id and the map's page_id is
     * the new one. Old "12" with new "13" or an empty new id logs an error, and old "12" with new
     * "12" passes. An invalid old id with new "13" passes, because the page is only now getting an
     * id. Both invalid logs.
     */
    private void checkPageId(final String s, final String s2, final Map<String, String> map) {
        String s3;
        if (map == null) {
            s3 = null;
        }
        else {
            s3 = map.get("page_id");
        }
        if (!this.isInvalidPageId(s2) && (this.isInvalidPageId(s3) || !s2.equalsIgnoreCase(s3))) {
            TrackLog.logError("stat_page", "checkPageId: " + s + " ,old: " + s2 + " ,new: " + s3);
            return;
        }
        if (this.isInvalidPageId(s2) && this.isInvalidPageId(s3)) {
            TrackLog.logError("stat_page", "checkPageId: " + s + " ,old: " + s2 + " ,new: " + s3);
        }
    }

    private String getStatPage(final Object o) {
        return RecycleReferenceManager.customKey(o, "statPage");
    }

    public static PageStatManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A string that parses as an integer is never invalid, whatever its sign. Anything else is
     * invalid only when it is empty or null, or the text "null" in any case. parseInt throws on
     * null and the catch lets it reach isEmpty.
     */
    private boolean isInvalidPageId(final String s) {
        try {
            if (Integer.parseInt(s) <= 0) {
                return false;
            }
        }
        catch (Throwable t) {
            // not a number, decided by the checks below
        }
        return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s);
    }

    /**
     * Only roots are kept in pages, so a child needs nothing here; unregisterPage detaches it from
     * its parent.
     */
    private void removePage(final PageNode pageNode) {
        if (pageNode.equals(pageNode.getFirstPage())) {
            PageStatManager.pages.remove(pageNode);
        }
    }

    /**
     * s2 is the parent key, and an empty one makes the new node a root. The key is returned
     * whether or not a node was created, so the caller always has the key for later events.
     */
    public String addPage(final Object o, @Nullable final String s, final String s2, final Map<String, String> map, final Map<String, String> map2) {
        PageNode page;
        if (TextUtils.isEmpty(s2)) {
            page = null;
        }
        else {
            page = this.findPage(s2, false);
        }
        // Gives a key such as "HomeFragment-123". Two owners of the same class with equal hash
        // codes share a key, and the second add is refused below.
        final String pageId = this.getPageId(o);
        final PageNode page2 = this.findPage(pageId, false);
        if (page2 == null) {
            final PageNode pageNode = new PageNode(pageId, s, page, map, map2);
            // A node that is its own first page starts a new tree and is tracked as a root. Any
            // other node is reachable only through its parent.
            if (pageNode.equals(pageNode.getFirstPage())) {
                PageStatManager.pages.add(pageNode.getFirstPage());
            }
            // Registered under the owner's "statPage" custom key, so that when the owner is
            // collected the callback can exit this node by its key.
            RecycleReferenceManager.register(this.getStatPage(o), o, pageNode, this.recycleCallback);
            if (PageStatManager.debugEnabled) {
                TrackLog.logDebug("stat_page", "addPage: " + PageNode.describe(pageNode, true));
            }
        }
        else {
            final String string = "addPage: " + pageId + "_" + page2.getPageId() + " failed! , has existed!";
            if (PageStatManager.debugEnabled && PageStatManager.toastEnabled) {
                ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(string);
            }
            TrackLog.logError("stat_page", string);
        }
        return pageId;
    }

    /**
     * Keys match case-insensitively, and the flag only turns on the debug error log for a miss.
     * Returns the first match in stack order, or null.
     */
    public PageNode findPage(final String anObject, final boolean b) {
        // depth-first search through every root page and its next pages
        for (final PageNode pageNode : PageStatManager.pages) {
            final Stack<PageNode> stack = new Stack<PageNode>();
            stack.push(pageNode);
            while (!stack.isEmpty()) {
                final PageNode pageNode2 = stack.pop();
                if (pageNode2.getKey().equalsIgnoreCase(anObject)) {
                    return pageNode2;
                }
                final Map<String, PageNode> nextPages = pageNode2.getNextPages();
                if (nextPages == null || nextPages.isEmpty()) {
                    continue;
                }
                final Iterator<PageNode> iterator = nextPages.values().iterator();
                while (iterator.hasNext()) {
                    stack.push(iterator.next());
                }
            }
        }
        if (PageStatManager.debugEnabled && b) {
            TrackLog.logError("stat_page", "findPage: failed:  " + anObject + " failed, no existed");
        }
        return null;
    }

    /**
     * In debug mode every candidate overwrites the choice, so the last one found in the whole
     * traversal wins. Otherwise the search of each root stops at its first candidate, and a later
     * root's candidate replaces an earlier one. The fallback is likewise the last qualifying page
     * without a valid page_id.
     */
    protected PageNode getCurrentPage() {
        String string = null;
        // n counts candidates with a valid page_id across all roots. pageNode is the chosen page
        // and pageNode2 the fallback.
        int n = 0;
        PageNode pageNode = null;
        PageNode pageNode2 = null;
        // a visible, responded, not destroyed page with a valid page id wins; one without a page id is the fallback
        for (final PageNode pageNode3 : PageStatManager.pages) {
            final Stack<PageNode> stack = new Stack<PageNode>();
            stack.push(pageNode3);
            while (!stack.isEmpty()) {
                final PageNode pageNode4 = stack.pop();
                // The body works on copies that are written back at the bottom. Breaking out of
                // Label_0179 skips the remaining checks but still pushes the children.
                PageNode pageNode5 = pageNode;
                int n2 = n;
                PageNode pageNode6 = pageNode2;
                Label_0179: {
                    if (pageNode4 != null) {
                        pageNode5 = pageNode;
                        n2 = n;
                        pageNode6 = pageNode2;
                        if (!pageNode4.isDestroyed()) {
                            pageNode5 = pageNode;
                            n2 = n;
                            pageNode6 = pageNode2;
                            if (pageNode4.isVisible()) {
                                pageNode5 = pageNode;
                                n2 = n;
                                pageNode6 = pageNode2;
                                if (pageNode4.isResponse()) {
                                    if (!this.isInvalidPageId(pageNode4.getStatMap().get("page_id"))) {
                                        ++n;
                                        if (!PageStatManager.debugEnabled) {
                                            pageNode = pageNode4;
                                            // This unlabeled break leaves the stack loop for this
                                            // root and skips its children and the write-back, but
                                            // the next root is still searched.
                                            break;
                                        }
                                        final String string2 = "getCurrentPage: " + pageNode4 + " ,index: " + n;
                                        // Example: two qualifying pages with page_id "5" and "7".
                                        // The first sets n to 1 and logs at debug level. The
                                        // second sets n to 2, logs an error and replaces the
                                        // choice, and the summary below then reports "multi page".
                                        if (n == 1) {
                                            TrackLog.logDebug("stat_current_page", string2);
                                            pageNode5 = pageNode4;
                                            n2 = n;
                                            pageNode6 = pageNode2;
                                            break Label_0179;
                                        }
                                        TrackLog.logErrorOnly("stat_current_page", string2);
                                        pageNode5 = pageNode4;
                                        n2 = n;
                                        pageNode6 = pageNode2;
                                    }
                                    else {
                                        // A page whose page_id is missing or "null" becomes the
                                        // fallback, and n is left unchanged.
                                        pageNode6 = pageNode4;
                                        n2 = n;
                                        pageNode5 = pageNode;
                                    }
                                }
                            }
                        }
                    }
                }
                // In debug mode children are pushed even after a match, so nested pages are
                // counted too.
                if (pageNode4 != null) {
                    final Map<String, PageNode> nextPages = pageNode4.getNextPages();
                    if (nextPages != null && !nextPages.isEmpty()) {
                        final Iterator<PageNode> iterator2 = nextPages.values().iterator();
                        while (iterator2.hasNext()) {
                            stack.push(iterator2.next());
                        }
                    }
                }
                n = n2;
                pageNode = pageNode5;
                pageNode2 = pageNode6;
            }
        }
        if (PageStatManager.debugEnabled) {
            if (pageNode == null) {
                final StringBuilder append = new StringBuilder().append("getCurrentPage: is empty: ");
                String s;
                if (pageNode2 == null) {
                    s = "null";
                }
                else {
                    s = "no page id: " + pageNode2.getKey();
                }
                string = append.append(s).toString();
            }
            else if (n > 1) {
                string = "getCurrentPage: multi page: " + pageNode.getKey() + pageNode.getStatMap().get("page_id");
            }
            if (!TextUtils.isEmpty(string)) {
                if (PageStatManager.toastEnabled) {
                    ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(string);
                }
                TrackLog.logError("stat_current_page", string);
            }
        }
        // When no page has a valid id, the fallback is returned, and it may be null.
        if (pageNode == null) {
            return pageNode2;
        }
        return pageNode;
    }

    /**
     * Returns the node key, such as "HomeFragment-123", not its page_id stat. Returns an empty
     * string when no page qualifies.
     */
    protected String getCurrentPageId() {
        final PageNode currentPage = this.getCurrentPage();
        if (currentPage == null) {
            return "";
        }
        return currentPage.getKey();
    }

    /**
     * Both parts fall back to "null", so a null owner gives "null-null" and all null owners share
     * one key.
     */
    public String getPageId(final Object o) {
        String s;
        if (o == null) {
            s = "null";
        }
        else {
            s = String.valueOf(o.hashCode());
        }
        Class<?> class1;
        if (o == null) {
            class1 = null;
        }
        else {
            class1 = o.getClass();
        }
        String simpleName;
        if (class1 == null) {
            simpleName = "null";
        }
        else {
            simpleName = class1.getSimpleName();
        }
        return simpleName + "-" + s;
    }

    public void onPageExit(final Object o) {
        this.onPageExitById(this.getPageId(o));
    }

    /**
     * While the page is still visible, the gone path runs first so the duration is reported before
     * the node is destroyed. A second exit finds the node destroyed and logs "hasDestroyed".
     */
    public void onPageExitById(final String anObject) {
        final PageNode page = this.findPage(anObject, false);
        if (page != null && page.isVisible()) {
            this.onPageGoneById(anObject);
        }
        if (page != null && !page.isDestroyed()) {
            page.setDestroyed(true);
            if (PageStatManager.debugEnabled) {
                TrackLog.logDebug("stat_page", "onPageExit: " + PageNode.describe(page, true));
            }
            this.unregisterPage(page);
            return;
        }
        final String string = "onPageExit: " + anObject + " failed! ," + ((page == null) ? "no add!" : "hasDestroyed");
        if (PageStatManager.debugEnabled && PageStatManager.toastEnabled) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(string);
        }
        TrackLog.logError("stat_page", string);
    }

    public void onPageGone(final Object o) {
        this.onPageGoneById(this.getPageId(o));
    }

    /**
     * Only a page that is both visible and responded has a start time, so only then is a gone
     * event sent. getDuration holds that start time from elapsedRealtime: a start at 10000 ms and
     * gone at 13500 ms reports 3500.
     */
    public void onPageGoneById(final String str) {
        final PageNode page = this.findPage(str, false);
        if (page != null) {
            if (page.isVisible()) {
                if (page.isResponse()) {
                    PageStatReporter.reportPageGone(page, SystemClock.elapsedRealtime() - page.getDuration());
                }
                // Visibility is cleared even when nothing is reported, so a later visible call can
                // start a fresh timing.
                page.setVisible(false);
            }
            if (PageStatManager.debugEnabled) {
                TrackLog.logDebug("stat_page", "onPageGone: " + PageNode.describe(page, true));
            }
            return;
        }
        final String string = "onPageGone: " + str + " failed! , no add!";
        if (PageStatManager.debugEnabled && PageStatManager.toastEnabled) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(string);
        }
        TrackLog.logError("stat_page", string);
    }

    public void onPageResponse(final Object o, final Map<String, String> map) {
        this.onPageResponseById(this.getPageId(o), map);
    }

    /**
     * Stats are merged on every response, but only the first one sets the flag. If the page is
     * already visible, that first response starts the timer and sends the visible report;
     * otherwise onPageVisibleById does this later.
     */
    public void onPageResponseById(final String str, final Map<String, String> map) {
        final PageNode page = this.findPage(str, false);
        if (page != null) {
            this.checkPageId(str, page.getPageId(), map);
            page.addStats(map);
            if (!page.isResponse()) {
                page.setResponse(true);
                if (page.isVisible()) {
                    page.setDuration(SystemClock.elapsedRealtime());
                    PageStatReporter.reportPageVisible(page);
                }
            }
            if (PageStatManager.debugEnabled) {
                TrackLog.logDebug("stat_page", "onPageResponse: " + PageNode.describe(page, true));
            }
            return;
        }
        final String string = "onPageResponse: " + str + " failed! , no add!";
        if (PageStatManager.debugEnabled && PageStatManager.toastEnabled) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(string);
        }
        TrackLog.logError("stat_page", string);
    }

    public void onPageVisible(final Object o) {
        this.onPageVisibleById(this.getPageId(o));
    }

    /**
     * Mirrors the response path: becoming visible starts the timer and reports only if the
     * response has already arrived. A repeated visible call changes nothing.
     */
    public void onPageVisibleById(final String str) {
        final PageNode page = this.findPage(str, false);
        if (page != null) {
            if (!page.isVisible()) {
                if (page.isResponse()) {
                    page.setDuration(SystemClock.elapsedRealtime());
                    PageStatReporter.reportPageVisible(page);
                }
                page.setVisible(true);
            }
            if (PageStatManager.debugEnabled) {
                TrackLog.logDebug("stat_page", "onPageVisible: " + PageNode.describe(page, true));
            }
            return;
        }
        final String string = "onPageVisible: " + str + " failed! , no add!";
        if (PageStatManager.debugEnabled && PageStatManager.toastEnabled) {
            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(string);
        }
        TrackLog.logError("stat_page", string);
    }

    /**
     * Prunes a node only when it is destroyed and has no next pages, so an exited parent stays
     * while a child lives. The recursion then retries the parent: with A above B and A already
     * exited, B's exit removes B and then A.
     */
    protected void unregisterPage(final PageNode pageNode) {
        if (pageNode == null) {
            return;
        }
        if (!pageNode.isDestroyed()) {
            return;
        }
        if (!pageNode.getNextPages().isEmpty()) {
            return;
        }
        this.removePage(pageNode);
        if (PageStatManager.debugEnabled) {
            TrackLog.logDebug("stat_page", "unRegister: " + PageNode.describe(pageNode, true));
        }
        final PageNode prePage = pageNode.getPrePage();
        pageNode.detach();
        // the previous page may now be removable as well
        if (prePage != null) {
            this.unregisterPage(prePage);
        }
    }

    /**
     * Class initialization of the holder runs on the first getInstance call, which is when the
     * constructor registers the lifecycle tracker.
     */
    private static class InstanceHolder
    {
        public static PageStatManager instance;

        static {
            InstanceHolder.instance = new PageStatManager();
        }
    }
}
