package app.report;

import app.lifecycle.EventRecord;

/**
 * Name: ReportListener
 * Desc: 上报的回调
 */
public interface ReportListener {
    /**
     * 上报一般情况下的数据统计
     */
    void onReport(EventRecord data);

    /**
     * 实时上报
     * @param data 上报特定的数据
     */
    void onRealtimeReport(EventRecord data);
}
