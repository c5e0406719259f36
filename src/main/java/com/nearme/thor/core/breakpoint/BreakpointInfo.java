/*
 * Pairs a download's id and URL with its total length and its list of blocks. getDownloadedLength
 * adds up each block's progress to tell how much has been fetched so far.
 */
package com.nearme.thor.core.breakpoint;

import com.nearme.thor.core.file.BlockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What a download got so far: the file's total length and its blocks with their progress.
 */
public class BreakpointInfo {
    private String id;
    private String url;
    private long totalLength;
    /**
     * Starts empty, but setBlockInfoList may store null, and both addBlock and getDownloadedLength
     * handle that.
     */
    private List<BlockInfo> blockInfoList = new ArrayList<>();

    /**
     * Leaves id and url null, since neither has a setter.
     */
    public BreakpointInfo() {
    }

    public BreakpointInfo(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public List<BlockInfo> getBlockInfoList() {
        return blockInfoList;
    }

    public void setBlockInfoList(List<BlockInfo> blockInfoList) {
        this.blockInfoList = blockInfoList;
    }

    public void addBlock(BlockInfo block) {
        if (blockInfoList == null) {
            // A list set to null is created again here, so adding a block never fails on it.
            blockInfoList = new ArrayList<>();
        }
        blockInfoList.add(block);
    }

    /** Bytes downloaded over all blocks. */
    public long getDownloadedLength() {
        long sum = 0;
        if (blockInfoList != null) {
            for (BlockInfo block : blockInfoList) {
                // Each block adds the bytes it has fetched: a block 100-199 with currentPos 150
                // adds 50. totalLength plays no part in the sum.
                sum += block.getCurrentPos() - block.getStartPos();
            }
        }
        return sum;
    }

    @Override
    public String toString() {
        return "BreakpointInfo{" + id + "#" + totalLength + "#" + blockInfoList + "}";
    }
}
