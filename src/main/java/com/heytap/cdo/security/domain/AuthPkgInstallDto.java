/*
 * Batch install-authorization request holding a string-keyed map of Integer values under tag 1 and
 * an open extension map under tag 99.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.util.Map;

/**
 * 批量授权安装入参dto
 */
public class AuthPkgInstallDto {
    /**
     * Values are boxed Integers, so an entry may hold null.
     */
    @Tag(1)
    private Map<String, Integer> pkgInstallMap;
    /**
     * Tags 2 to 98 are unused, so new fields can take them without clashing with this one.
     */
    @Tag(99)
    private Map<String, Object> extMap;

    public Map<String, Object> getExtMap() {
        return extMap;
    }

    public Map<String, Integer> getPkgInstallMap() {
        return pkgInstallMap;
    }

    public void setExtMap(Map<String, Object> extMap) {
        this.extMap = extMap;
    }

    public void setPkgInstallMap(Map<String, Integer> pkgInstallMap) {
        this.pkgInstallMap = pkgInstallMap;
    }

    @Override
    public String toString() {
        return "AuthPkgInstallDto{" +
                "pkgInstallMap=" + pkgInstallMap +
                ", extMap=" + extMap +
                '}';
    }
}
