/*
 * Pairs the speed records of a download with its connection records. The constructor stores both
 * list references as given, and the getters return those same references.
 */
package app.download.model;

import com.nearme.thor.core.api.connection.DownloadConnectInfo;

import app.download5.BlockStat;

import java.util.List;

public class DownloadSnapshotData {

    private List<BlockStat> speedRecords;

    private List<DownloadConnectInfo> connectInfos;

    /**
     * Either list may be null; the converters return null for a null list.
     */
    public DownloadSnapshotData(List<BlockStat> speedRecords, List<DownloadConnectInfo> connectInfos) {
        this.speedRecords = speedRecords;
        this.connectInfos = connectInfos;
    }

    public List<BlockStat> getSpeedRecords() {
        return speedRecords;
    }

    public List<DownloadConnectInfo> getConnectInfos() {
        return connectInfos;
    }
}
