/*
 * Pairs an experiment group id with a style parameter string, sent with protostuff tags 1 and 2.
 */
package com.heytap.cdo.security.domain.expgray;

import io.protostuff.Tag;

public class ExpStyleDto {
    /**
     * Declared long, so int group ids from other classes widen into it without loss.
     */
    @Tag(1)
    private long expGroupId;
    @Tag(2)
    private String expStyleParam;

    public long getExpGroupId() {
        return expGroupId;
    }

    public String getExpStyleParam() {
        return expStyleParam;
    }

    public void setExpGroupId(long expGroupId) {
        this.expGroupId = expGroupId;
    }

    public void setExpStyleParam(String expStyleParam) {
        this.expStyleParam = expStyleParam;
    }

    @Override
    public String toString() {
        return "ExpStyleDto{" +
            "expGroupId=" + expGroupId +
            ", expStyleParam='" + expStyleParam + '\'' +
            '}';
    }
}
