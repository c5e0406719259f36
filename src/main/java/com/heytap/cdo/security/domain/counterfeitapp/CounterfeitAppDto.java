/*
 * Represents one row of the counterfeit app table: an id, the counterfeit app's name and package,
 * and the package of the real app it imitates. The accessors assign and return fields directly
 * without checks, so any of the three strings may be null or empty.
 */
package com.heytap.cdo.security.domain.counterfeitapp;

/**
 * 假冒应用管理表对应实体类
 */
public class CounterfeitAppDto {
    /**
     * id
     */
    private int id;

    /**
     * 假冒应用名
     */
    private String appName;

    /**
     * 假冒应用包名
     */
    private String pkgName;

    /**
     * 真实应用包名
     */
    private String realPkgName;

    public String getAppName() {
        return appName;
    }

    public int getId() {
        return id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getRealPkgName() {
        return realPkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRealPkgName(String realPkgName) {
        this.realPkgName = realPkgName;
    }

    /**
     * All three strings are wrapped in single quotes, so null values print as 'null' and the id
     * prints bare.
     */
    @Override
    public String toString() {
        return "CounterfeitAppDto{" +
            "id=" + id +
            ", appName='" + appName + '\'' +
            ", pkgName='" + pkgName + '\'' +
            ", realPkgName='" + realPkgName + '\'' +
            '}';
    }
}
