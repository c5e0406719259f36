/*
 * Holds the counts of one depth scan: how many items were scanned and how many were rated low, mid
 * or high risk. It exposes only getters, so code changes a record by seeding a Builder with it,
 * calling the chained setters and calling build, which returns a new record and leaves the old one
 * unchanged. The SerializedName keys equal the field names, so JSON keys and Java fields match one
 * to one.
 */
package com.oplus.appdetail.modelv2.guide.cache;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DepthScanRecord implements Serializable {
    @SerializedName("scanCount")
    private int scanCount;
    @SerializedName("lowRiskCount")
    private int lowRiskCount;
    @SerializedName("midRiskCount")
    private int midRiskCount;
    @SerializedName("highRiskCount")
    private int highRiskCount;

    public int getHighRiskCount() {
        return this.highRiskCount;
    }

    public int getLowRiskCount() {
        return this.lowRiskCount;
    }

    public int getMidRiskCount() {
        return this.midRiskCount;
    }

    public int getScanCount() {
        return this.scanCount;
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        return "DepthScanRecord{scanCount='" + this.scanCount + "', lowRiskCount='" + this.lowRiskCount + "', midRiskCount='" + this.midRiskCount + "', highRiskCount='" + this.highRiskCount + "'}";
    }

    /**
     * Reached only through Builder.build, which copies all four counts.
     */
    private DepthScanRecord(@NonNull Builder builder) {
        this.scanCount = builder.scanCount;
        this.lowRiskCount = builder.lowRiskCount;
        this.midRiskCount = builder.midRiskCount;
        this.highRiskCount = builder.highRiskCount;
    }

    /**
     * Leaves every count at zero, as for a record that has seen no scan yet.
     */
    public DepthScanRecord() {
    }

    /**
     * Has no empty constructor, so every builder starts from an existing record's four counts.
     */
    public static class Builder {
        private int highRiskCount;
        private int lowRiskCount;
        private int midRiskCount;
        private int scanCount;

        public Builder(@NonNull DepthScanRecord record) {
            this.scanCount = record.scanCount;
            this.lowRiskCount = record.lowRiskCount;
            this.midRiskCount = record.midRiskCount;
            this.highRiskCount = record.highRiskCount;
        }

        /**
         * Each call makes a new record from the builder's current values, so one builder can
         * produce several records.
         */
        public DepthScanRecord build() {
            return new DepthScanRecord(this);
        }

        /**
         * No range check is made, so negative counts are stored as given; each setter returns the
         * builder for chaining.
         */
        public Builder setHighRiskCount(int highRiskCount) {
            this.highRiskCount = highRiskCount;
            return this;
        }

        public Builder setLowRiskCount(int lowRiskCount) {
            this.lowRiskCount = lowRiskCount;
            return this;
        }

        public Builder setMidRiskCount(int midRiskCount) {
            this.midRiskCount = midRiskCount;
            return this;
        }

        public Builder setScanCount(int scanCount) {
            this.scanCount = scanCount;
            return this;
        }
    }
}
