/*
 * Holds one event's name, kind byte, category, extra string pairs and payload; the constructor
 * stamps the time of creation in milliseconds since the epoch.
 */
package app.lifecycle;

import java.util.HashMap;

public final class EventRecord {

    public Object payload;
    private Boolean flag = null;

    /**
     * 事件名称类型。
     */
    public String eventName;

    /**
     * 消息类型
     */
    public byte kind;

    /**
     * 创建时的时间戳
     */
    public long timestamp;

    public String category;

    public HashMap<String, String> extras;


    public EventRecord(String eventName, Object payload, byte kind2, String category, HashMap<String, String> extras) {
        this.payload = payload;
        this.eventName = eventName;
        this.kind = kind2;
        this.timestamp = System.currentTimeMillis();
        this.category = category;
        this.extras = extras;
    }


}
