/*
 * Builds a whitelist entry of package name, description and a set of version codes through the
 * nested WhiteBuilder: callers chain its setters, then build() copies the builder's three fields
 * into a new GameNewModeWhiteDto, which exposes getters only.
 */
package com.heytap.cdo.security.domain.internal;

import java.util.Set;

/**
 * 静默审核白名单
 */
public class GameNewModeWhiteDto {


    private String pkgName;

    private String desc;

    private Set<Long> verCodeList;


    /**
     * Takes each field straight from the builder; the set is shared by reference, so changing it
     * after build() also changes this object.
     */
    public GameNewModeWhiteDto(WhiteBuilder whiteBuilder) {
        pkgName = whiteBuilder.pkgName;
        desc = whiteBuilder.desc;
        verCodeList = whiteBuilder.verCodeList;
    }

    public String getDesc() {
        return desc;
    }

    public String getPkgName() {
        return pkgName;
    }

    public Set<Long> getVerCodeList() {
        return verCodeList;
    }

    @Override
    public String toString() {
        return "GameNewModeWhiteDto{" +
                "pkgName='" + pkgName + '\'' +
                ", desc='" + desc + '\'' +
                ", verCodeList=" + verCodeList +
                '}';
    }

    public static class WhiteBuilder {

        private String pkgName;

        private String desc;

        private Set<Long> verCodeList;


        public WhiteBuilder() {

        }

        /**
         * Each call makes a new object from the builder's current values; unset fields come
         * through as null.
         */
        public GameNewModeWhiteDto build() {
            return new GameNewModeWhiteDto(this);
        }

        public WhiteBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public WhiteBuilder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public WhiteBuilder setVerCodeList(Set<Long> verCodeList) {
            this.verCodeList = verCodeList;
            return this;
        }
    }
}
