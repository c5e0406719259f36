/*
 * Ad description built through the nested Builder: each setter stores one value and returns the
 * builder, and build passes the builder to the private constructor, which copies every field.
 * Unset fields stay null or 0. Lists are stored by reference, so later changes to a list passed in
 * show through the getters.
 */
package ad;

import java.util.List;

public class AdModel {
    private final String pkgName;
    private final long appId;
    /**
     * AdManager reports a model when this is positive, or when adPosId or adContent is non-empty.
     */
    private final int adId;
    private final String adPosId;
    private final String adContent;
    private final String adTraceId;
    private final String adChannel;
    /**
     * Any of these is null if its setter was never called; AdManager's URL methods skip null or
     * empty lists.
     */
    private final List<String> exposeBeginUrls;
    private final List<String> clickUrls;
    private final List<String> exposeEndUrls;
    private final List<String> clickEndUrls;

    public String getAdChannel() {
        return adChannel;
    }

    /**
     * AdManager passes this, not pkgName, as the package argument of its event.
     */
    public String getAdContent() {
        return adContent;
    }

    public int getAdId() {
        return adId;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public String getAdTraceId() {
        return adTraceId;
    }

    public long getAppId() {
        return appId;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public List<String> getExposeBeginUrls() {
        return exposeBeginUrls;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String toString() {
        // Only adPosId is quoted; null strings print as "null", and the two end-URL lists are left
        // out.
        return "AdModel{" +
                "pkgName=" + pkgName +
                ", appId=" + appId +
                ", adId=" + adId +
                ", adPosId='" + adPosId + '\'' +
                ", adContent=" + adContent +
                ", adTraceId=" + adTraceId +
                ", adChannel=" + adChannel +
                ", exposeBeginUrls=" + exposeBeginUrls +
                ", clickUrls=" + clickUrls +
                '}';
    }

    /**
     * Takes a snapshot of the builder's fields, so changing the builder afterwards does not alter
     * this model, though list contents stay shared.
     */
    private AdModel(Builder builder) {
        this.appId = builder.appId;
        this.adId = builder.adId;
        this.adPosId = builder.adPosId;
        this.adContent = builder.adContent;
        this.pkgName = builder.pkgName;
        this.adTraceId = builder.adTraceId;
        this.adChannel = builder.adChannel;
        this.exposeBeginUrls = builder.exposeBeginUrls;
        this.clickUrls = builder.clickUrls;
        this.exposeEndUrls = builder.exposeEndUrls;
        this.clickEndUrls = builder.clickEndUrls;
    }

    /**
     * Every setter is optional and build does no validation.
     */
    public static class Builder {
        private String pkgName;
        private long appId;
        private int adId;
        private String adPosId;
        private String adContent;
        private String adTraceId;
        private String adChannel;
        private List<String> exposeBeginUrls;
        private List<String> clickUrls;
        private List<String> exposeEndUrls;
        private List<String> clickEndUrls;

        public Builder setAdChannel(String adChannel) {
            this.adChannel = adChannel;
            return this;
        }

        public Builder setAdContent(String adContent) {
            this.adContent = adContent;
            return this;
        }

        public Builder setAdId(int adId) {
            this.adId = adId;
            return this;
        }

        public Builder setAdPosId(String adPosId) {
            this.adPosId = adPosId;
            return this;
        }

        public Builder setAdTraceId(String adTraceId) {
            this.adTraceId = adTraceId;
            return this;
        }

        public Builder setAppId(long appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a new AdModel from the current settings.
         */
        public AdModel build() {
            return new AdModel(this);
        }

        /**
         * Kept by reference, not copied.
         */
        public Builder setClickUrls(List<String> clickUrls) {
            this.clickUrls = clickUrls;
            return this;
        }

        public Builder setExposeEndUrls(List<String> exposeEndUrls) {
            this.exposeEndUrls = exposeEndUrls;
            return this;
        }

        public Builder setExposeBeginUrls(List<String> exposeBeginUrls) {
            this.exposeBeginUrls = exposeBeginUrls;
            return this;
        }

        public Builder setClickEndUrls(List<String> clickEndUrls) {
            this.clickEndUrls = clickEndUrls;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }
    }
}
