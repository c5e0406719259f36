/*
 * Node in a tree of visited pages. Each node links to its previous page as its parent, keeps its
 * next pages by page key, and shares firstPage with its chain back to the root. The constructor
 * registers the node with its parent and copies the parent's current stats into preStatMap, so
 * stats pass down the chain as snapshots; detach undoes the parent link. Visibility, response,
 * destroyed and duration are plain fields set from outside.
 */
package app.stat.page;

import androidx.annotation.Nullable;

import app.stat.StatLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面树节点.
 *
 * <p/> 含有子节点列表、父节点引用.
 *
 */
public class PageNode {

    private String key;
    /**
     * Stats of this page itself; its page_id entry is what getPageId reports.
     */
    private Map<String, String> statMap;
    private String tag;
    /**
     * Copy of the stats inherited from the previous page plus the explicit preStatMap argument;
     * later changes to the parent's map do not reach it.
     */
    private Map<String, String> preStatMap;
    private PageNode prePage;
    private PageNode firstPage; //第一个页面统计实例
    /**
     * Children keyed by page key; a second child with the same key replaces the first.
     */
    private Map<String, PageNode> nextPages;
    private boolean response = false;
    private boolean destroyed;
    private boolean visible = false;
    private long duration = 0;


    /**
     * key is assigned before registering with the parent because the parent files this node under
     * getKey(). The parent's stats are copied first and the argument map second, so argument
     * entries win: a parent with page_id 1 and an argument with page_id 2 leave page_id 2. With no
     * parent, the node is its own firstPage. Null maps count as empty.
     */
    public PageNode(String pageKey, @Nullable String tag, PageNode prePage, Map<String, String> preStatMap, Map<String, String> curStatMap) {
        this.key = pageKey;
        this.tag = tag;
        this.preStatMap = new HashMap<>();
        setPrePage(prePage);
        if (this.prePage != null) {
            this.prePage.addNextPage(this);
            this.preStatMap.putAll(this.prePage.getStatMap());
            this.firstPage = this.prePage.firstPage;
        } else {
            this.firstPage = this;
        }
        if (preStatMap != null) {
            this.preStatMap.putAll(preStatMap);
        }

        this.statMap = new HashMap<>();
        if (curStatMap != null) {
            this.statMap.putAll(curStatMap);
        }

        this.nextPages = new HashMap<>();
    }

    /**
     * Represents info about pageNode. The detailed description includes the page id and key.
     *
     * @param pageNode the node to describe
     * @param detail   true: the detail information, false: just call default toString()
     * @return the description, or an empty string if pageNode is null
     */
    public static String describe(PageNode pageNode, boolean detail) {
        // Detail mode lists id, key and previous page, then only the flags that are true; e.g. a
        // visible node that is neither destroyed nor responding adds only isVisible.
        String nodesStr;
        if (pageNode == null) {
            return "";
        }
        if (detail) {
            StringBuilder builder = new StringBuilder();
            builder.append("[pageId: ").append(pageNode.getPageId()).append(" , ");
            builder.append("key: ").append(pageNode.getKey()).append(" , ");
            builder.append("mPrePage: ");
            if (pageNode.prePage != null) {
                builder.append("pageId: ").append(pageNode.prePage.getPageId()).append(" , ");
                builder.append("key: ").append(pageNode.prePage.getKey());
            } else {
                builder.append("null");
            }
            if (pageNode.response) {
                builder.append(" , ").append("isResponse: ").append(pageNode.response);
            }
            if (pageNode.destroyed) {
                builder.append(" , ").append("mDesdroyed: ").append(pageNode.destroyed);
            }
            if (pageNode.visible) {
                builder.append(" , ").append("isVisible: ").append(pageNode.visible);
            }

            builder.append("]");
            nodesStr = builder.toString();
        } else {
            nodesStr = pageNode.toString();
        }
        return nodesStr;
    }

    @Nullable
    public String getTag() {
        return this.tag;
    }

    public PageNode getFirstPage() {
        return firstPage;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the field itself, so changes a caller makes to the map alter the tree.
     */
    public Map<String, PageNode> getNextPages() {
        return nextPages;
    }

    protected String getPageId() {
        // Null when no page_id stat has been set.
        return this.statMap.get("page_id");
    }

    public PageNode getPrePage() {
        return this.prePage;
    }

    protected Map<String, String> getPreStatMap() {
        return this.preStatMap;
    }

    protected Map<String, String> getStatMap() {
        return this.statMap;
    }

    public long getDuration() {
        return duration;
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    protected boolean isResponse() {
        return response;
    }

    protected boolean isVisible() {
        return visible;
    }

    /**
     * Null or empty input is ignored; existing keys are overwritten.
     */
    public void addStats(Map<String, String> stats) {
        if (stats != null && !stats.isEmpty()) {
            this.statMap.putAll(stats);
        }
    }

    protected void addNextPage(PageNode nextPage) {
        this.nextPages.put(nextPage.getKey(), nextPage);
    }

    protected void setPrePage(PageNode prePage) {
        this.prePage = prePage;
    }

    protected void setDestroyed(boolean destroy) {
        this.destroyed = destroy;
    }

    protected void setResponse(boolean response) {
        this.response = response;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[pageId: ").append(getPageId()).append(" , ");
        builder.append("key: ").append(key).append(" , ");
        // Previous and first pages are printed as key_pageId, or null when absent; children are
        // listed by key only.
        builder.append("mPrePage: ").append((this.prePage == null) ? null : (this.prePage.getKey() + "_" + this.prePage.getPageId())).append(" , ");
        builder.append("mFirstPage: ").append((this.firstPage != null) ? (this.firstPage.getKey() + "_" + this.firstPage.getPageId()) : null).append(" , ");
        builder.append("mStatMap: ").append(StatLogger.mapToString(this.statMap)).append(" , ");
        builder.append("mPreStatMap: ").append(StatLogger.mapToString(this.preStatMap)).append(" , ");
        builder.append("mNextPageMap: ");
        for (String item : this.nextPages.keySet()) {
            builder.append(item).append("、");
        }
        builder.append("]");
        return builder.toString();
    }

    protected void removeNextPage(PageNode nextPage) {
        this.nextPages.remove(nextPage.getKey());
    }

    /**
     * Removes the node from its parent by key, so it removes whatever entry the parent holds under
     * that key, and drops the inherited stats. firstPage and this node's own children stay as they
     * are. Does nothing without a parent.
     */
    protected void detach() {
        if (this.prePage != null) {
            this.prePage.removeNextPage(this);
            this.prePage = null;
            this.preStatMap.clear();
        }
    }
}
