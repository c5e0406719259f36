/*
 * Records whether an item carries a store resource, with its version code and package name. The
 * shared NO_STORE_RESOURCE instance represents the absent case.
 */
package com.heytap.cdo.security.domain;

/**
 * 携带商店资源的基本介绍内容， 如包名，版本号
 */
public class StoreResourceInfo {

    private static final long UNKNOWN_VER_CODE = -1;

    /**
     * Built with hasStoreResource false, version -1 and a null package name. The setters still
     * work on it, so changing it alters the value every holder sees.
     */
    public static final StoreResourceInfo NO_STORE_RESOURCE = new StoreResourceInfo(false, UNKNOWN_VER_CODE, null);
    // 是否含有商店资源
    private boolean hasStoreResource ;

    // 携带的商店资源的版本编码
    private long storeVerCode;

    // 商店资源包名
    private String storePkgName;

    /**
     * Leaves hasStoreResource false, storeVerCode 0 and storePkgName null, so a default-built
     * object differs from NO_STORE_RESOURCE in its version code (0 versus -1).
     */
    public StoreResourceInfo() {
    }

    public String getStorePkgName() {
        return storePkgName;
    }

    public long getStoreVerCode() {
        return storeVerCode;
    }

    public boolean isHasStoreResource() {
        return hasStoreResource;
    }

    public void setHasStoreResource(final boolean hasStoreResource) {
        this.hasStoreResource = hasStoreResource;
    }

    public void setStorePkgName(final String storePkgName) {
        this.storePkgName = storePkgName;
    }

    public void setStoreVerCode(final long storeVerCode) {
        this.storeVerCode = storeVerCode;
    }

    @Override
    public String toString() {
        return "StoreResourceInfo{" +
                "hasStoreResource=" + hasStoreResource +
                ", storeVerCode=" + storeVerCode +
                ", storePkgName='" + storePkgName + '\'' +
                '}';
    }

    public StoreResourceInfo(final boolean hasStoreResource, final long storeVerCode,
            final String storePkgName) {
        this.hasStoreResource = hasStoreResource;
        this.storeVerCode = storeVerCode;
        this.storePkgName = storePkgName;
    }
}
