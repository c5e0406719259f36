/*
 * Aggregates download figures keyed by host and scheme, and connection figures keyed by domain,
 * for one FileDownloadTask in two concurrent maps. recordDownloadStat and recordConnectInfos merge
 * new figures under the object lock and raise flags marking fresh data. getSnapshot builds a new
 * snapshot on every call. getDownloadStat rebuilds only when a flag was set and a random interval
 * of 3 to 30 seconds has passed; otherwise it returns the last cached snapshot, which is null
 * until the first rebuild.
 */
package com.nearme.thor.core.file;

import app.download.model.DownloadSnapshotData;
import app.util.StringUtils;
import com.nearme.thor.core.api.connection.DownloadConnectInfo;
import logging.Logger2;
import app.download5.BlockStat;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadStatCollector {
    private final String tag;
    private final Logger2 debugLogger;
    /**
     * Starts at 0, so the first interval check after creation succeeds.
     */
    private long lastStatTime;
    private DownloadSnapshotData cachedStat;

    private final AtomicBoolean statUpdated = new AtomicBoolean();
    private final AtomicBoolean connectUpdated = new AtomicBoolean();
    private final Random random = new Random();
    /**
     * Keyed by host followed by scheme; for example, host "a.com" and scheme "https" give
     * "a.comhttps".
     */
    private final ConcurrentHashMap<String, BlockStat> downloadStats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, DownloadConnectInfo> connectInfos = new ConcurrentHashMap<>();

    public DownloadStatCollector(FileDownloadTask task) {
        tag = task.getContextName() + "StatController";
        debugLogger = task.getLogger();
    }

    private Logger2 getLogger() {
        return debugLogger;
    }

    /**
     * Moves the reference time forward only when it returns true, so failed checks keep measuring
     * from the last success.
     */
    private boolean isIntervalElapsed(long duration) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastStatTime > duration) {
            lastStatTime = currentTime;
            return true;
        }
        return false;
    }

    public DownloadSnapshotData getSnapshot() {
        return new DownloadSnapshotData(collectDownloadStats(), collectConnectInfos());
    }

    /**
     * 下载过程中 3-30s 返回统计信息
     */
    public DownloadSnapshotData getDownloadStat() {
        // The || short-circuits, so when connectUpdated was set, statUpdated stays set for a later
        // call. A cleared flag is consumed even if the interval check below fails, so that update
        // alone will not force a rebuild later.
        if (connectUpdated.compareAndSet(true, false) || statUpdated.compareAndSet(true, false)) {
            // 时间间隔
            if (isIntervalElapsed((random.nextInt(10) + 1) * 3000)) {
                getLogger().d(tag, "getDownloadStatOnDownloading");
                cachedStat = new DownloadSnapshotData(collectDownloadStats(),
                        collectConnectInfos());
                return cachedStat;
            }
        }
        return cachedStat;
    }

    /**
     * Computes averageSpeed in place on the stored BlockStat objects and returns a new list
     * holding those same objects. The division is skipped when the time is 0; for example, size
     * 1000 and time 4 give a speed of 250.
     */
    public List<BlockStat> collectDownloadStats() {
        Enumeration<BlockStat> stats = downloadStats.elements();
        ArrayList<BlockStat> result = new ArrayList<>();
        while (stats != null && stats.hasMoreElements()) {
            BlockStat downloadStat = stats.nextElement();
            if (downloadStat.getDownloadTime() > 0) {
                downloadStat.setAverageSpeed(downloadStat.getDownloadSize() / downloadStat.getDownloadTime());
            }
            result.add(downloadStat);
        }
        return result;
    }

    /**
     * Copies the values into a new list, but the DownloadConnectInfo objects are the stored ones.
     */
    public List<DownloadConnectInfo> collectConnectInfos() {
        return new ArrayList<>(connectInfos.values());
    }

    /**
     * Stats for the same key are merged. The record count rises by 1, size and time are summed,
     * label and extra keep the first non-empty value, and the address gets a hit count. The first
     * stat for a key is stored as the caller's own object and is mutated by later merges.
     */
    public synchronized void recordDownloadStat(BlockStat newStat) {
        if (newStat == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        String key = newStat.getHost() + newStat.getScheme();
        BlockStat existingStat = downloadStats.get(key);

        if (existingStat != null) {
            existingStat.setRecordCount(existingStat.getRecordCount() + 1);
            existingStat.setDownloadSize(existingStat.getDownloadSize() + newStat.getDownloadSize());
            existingStat.setDownloadTime(existingStat.getDownloadTime() + newStat.getDownloadTime());
            if (StringUtils.isEmpty(existingStat.getLabel())) {
                existingStat.setLabel(newStat.getLabel());
            }
            if (StringUtils.isEmpty(existingStat.getExtra())) {
                existingStat.setExtra(newStat.getExtra());
            }
            if (!StringUtils.isEmpty(newStat.getAddress())) {
                Map<String, Integer> addressMap = existingStat.getAddressCounts();
                Integer count = addressMap.get(newStat.getAddress());
                Integer newCount;
                // A first sighting of an address counts 1; each repeat adds 1.
                if (count != null) {
                    newCount = count + 1;
                } else {
                    newCount = 1;
                }
                addressMap.put(newStat.getAddress(), newCount);
            }
        } else {
            if (!StringUtils.isEmpty(newStat.getAddress())) {
                Map<String, Integer> addressMap = newStat.getAddressCounts();
                addressMap.put(newStat.getAddress(), 1);
            }
            newStat.setRecordCount(1);
            existingStat = newStat;
        }
        downloadStats.put(key, existingStat);
        // Signals getDownloadStat that there is new download data to snapshot.
        statUpdated.set(true);

        getLogger().w(tag, "updateStatAddress cost time: "
                + (System.currentTimeMillis() - startTime) + ""
                + ", current address ： " + newStat.getAddressInfo()
                + ", result address : " + existingStat.getAddressInfo());
    }

    /**
     * 记录各个环节连接的信息
     */
    public synchronized void recordConnectInfos(Map<String, DownloadConnectInfo> operations) {
        if (operations == null || operations.size() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();
        for (String domain : operations.keySet()) {
            DownloadConnectInfo operation = operations.get(domain);
            DownloadConnectInfo cachedOperation = connectInfos.get(domain);
            if (cachedOperation != null && operation != null) {
                long totalTimes = cachedOperation.getCostTime();
                long currentCost = operation.getCostTime();

                if (totalTimes != 0 && currentCost != 0) {
                    cachedOperation.setCostTime((totalTimes + currentCost) / 2);
                } else {
                    cachedOperation.setCostTime(totalTimes + currentCost);
                }
                String errorCode = operation.getErrorCode();
                // An operation with no error code increments the stored retry count; an operation
                // with an error code increments that code's count instead.
                if (StringUtils.isEmpty(errorCode)) {
                    int retryCount = cachedOperation.getRetryCount();
                    cachedOperation.setRetryCount(retryCount + 1);
                } else {
                    Map<String, Integer> errorHandler = cachedOperation.getErrorCounts();
                    Integer existingErrorCode = errorHandler.get(errorCode);
                    if (existingErrorCode != null) {
                        errorHandler.put(errorCode, existingErrorCode + 1);
                    } else {
                        errorHandler.put(errorCode, 1);
                    }
                }
                connectInfos.put(domain, cachedOperation);
            } else {
                // Here the incoming object is stored as it is and becomes the target of later
                // merges.
                connectInfos.put(domain, operation);
            }
            // Set for each domain handled, marking connection data for the next snapshot.
            connectUpdated.set(true);
        }
        getLogger().w(tag, "updateStatDownloadConnectInfo cost time: "
                + (System.currentTimeMillis() - startTime)
                + ", result conn:" + connectInfos);
    }
}
