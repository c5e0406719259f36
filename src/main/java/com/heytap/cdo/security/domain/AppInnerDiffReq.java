/*
 * Request body holding the list of diff items under protostuff tag 1, with a toString for logging.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.util.List;

/**
 * 安全中心数据中心diff比价入参
 */
public class AppInnerDiffReq {
    @Tag(1)
    private List<AppInnerDiffReqItem> diffs;

    public List<AppInnerDiffReqItem> getDiffs() {
        return diffs;
    }

    public void setDiffs(List<AppInnerDiffReqItem> diffs) {
        this.diffs = diffs;
    }

    /**
     * Prints the list through its own toString; a null list prints as null.
     */
    @Override
    public String toString() {
        return "AppInnerDiffReq{" +
                "diffs=" + diffs +
                '}';
    }
}
