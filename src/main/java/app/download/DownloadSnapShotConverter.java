/*
 * Converts download statistics, per-block speed records and per-connection records, into the
 * record types of the child download snapshot by copying them field by field. Both list converters
 * return null for null input, skip null elements and keep the input order, so the output can be
 * shorter than the input. Network types are stored as their enum ordinal, and 0 is used when the
 * type is absent.
 */
package app.download;

import com.nearme.thor.core.api.connection.DownloadConnectInfo;
import com.nearme.thor.platform.listener.ChildDownloadSnapShot;

import app.download5.BlockStat;

import java.util.ArrayList;
import java.util.List;

public class DownloadSnapShotConverter {

    /**
     * CDN and NO map to the constants of the same name; every other value becomes SELF. A null
     * ipType throws, because equals is called on it.
     */
    private static ChildDownloadSnapShot.IpType convertIpType(DownloadConnectInfo.IpType ipType) {
        if (ipType.equals(DownloadConnectInfo.IpType.CDN)) {
            return ChildDownloadSnapShot.IpType.CDN;
        } else if (ipType.equals(DownloadConnectInfo.IpType.NO)) {
            return ChildDownloadSnapShot.IpType.NO;
        } else {
            return ChildDownloadSnapShot.IpType.SELF;
        }
    }

    /**
     * Example: the input [r1, null, r2] gives two speed records, built from r1 and r2 in that
     * order.
     */
    public static List<ChildDownloadSnapShot.DownloadSpeedRecord> convertSpeedRecords(List<BlockStat> speedRecords) {
        if (speedRecords == null) {
            return null;
        }
        List<ChildDownloadSnapShot.DownloadSpeedRecord> newSpeedRecords = new ArrayList<>();
        for (BlockStat speedRecord : speedRecords) {
            if (speedRecord == null) {
                continue;
            }
            ChildDownloadSnapShot.DownloadSpeedRecord newSpeedRecord = new ChildDownloadSnapShot.DownloadSpeedRecord();
            newSpeedRecord.setCdnUrl(speedRecord.getCdnUrl());
            newSpeedRecord.setIp(speedRecord.getIp());
            newSpeedRecord.setSpeedInKB(speedRecord.getSpeedInKB());
            // The ordinal follows the declaration order of the enum, so reordering that enum
            // changes the stored numbers. A null type also gives 0, the same value as the first
            // constant.
            newSpeedRecord.setNetwork(speedRecord.getNetworkType() != null ? speedRecord.getNetworkType().ordinal() : 0);
            newSpeedRecord.setCdnCname(speedRecord.getCdnCname());
            newSpeedRecord.setCdnName(speedRecord.getCdnName());
            newSpeedRecord.setFailCount(speedRecord.getFailCount());
            newSpeedRecord.setStartCount(speedRecord.getStartCount());
            newSpeedRecord.setDlLength(speedRecord.getDlLength());
            newSpeedRecord.setDlCostTime(speedRecord.getDlCostTime());
            newSpeedRecord.setChannelType(speedRecord.getChannelType());
            newSpeedRecord.setChannelCsp(speedRecord.getChannelCsp());
            newSpeedRecords.add(newSpeedRecord);
        }
        return newSpeedRecords;
    }

    /**
     * Example: the input [c1, null] gives one connect record; its ip type goes through
     * convertIpType.
     */
    public static List<ChildDownloadSnapShot.DownloadConnectRecord> convertConnectRecords(List<DownloadConnectInfo> connectInfos) {
        if (connectInfos == null) {
            return null;
        }
        List<ChildDownloadSnapShot.DownloadConnectRecord> newConnectRecords = new ArrayList<>();
        for (DownloadConnectInfo connectInfo : connectInfos) {
            if (connectInfo == null) {
                continue;
            }
            ChildDownloadSnapShot.DownloadConnectRecord newConnectRecord = new ChildDownloadSnapShot.DownloadConnectRecord();
            newConnectRecord.setIp(connectInfo.getIp());
            newConnectRecord.setCostTime(connectInfo.getCostTime());
            newConnectRecord.setFailCount(connectInfo.getFailCount());
            newConnectRecord.setSuccessCount(connectInfo.getSuccessCount());
            newConnectRecord.setIpType(convertIpType(connectInfo.getIpType()));
            newConnectRecord.setNetworkType(connectInfo.getNetworkType() != null ? connectInfo.getNetworkType().ordinal() : 0);
            newConnectRecord.setRedirectCount(connectInfo.getRedirectCount());
            newConnectRecords.add(newConnectRecord);
        }
        return newConnectRecords;
    }
}
