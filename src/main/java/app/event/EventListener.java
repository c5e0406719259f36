/*
 * Callback taking page, content and key ids plus a parameter map.
 */
package app.event;

import java.util.Map;

public interface EventListener {
    /**
     * 上报一条事件
     */
    void onEvent(String pageId, String contentId, long keyId, Map<String, String> params);
}
