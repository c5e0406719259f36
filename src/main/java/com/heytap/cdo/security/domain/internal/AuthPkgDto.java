/*
 * Carries a package name, its signature, a company name and three int counters, all set and read
 * through plain accessors with no checks; ints default to 0 and strings to null until set.
 */
package com.heytap.cdo.security.domain.internal;

public class AuthPkgDto {

    private String pkg;
    private String pkgSignature;
    /**
     * installTimes and installedTimes are separate fields with near-identical names; nothing here
     * relates one to the other, so check which setter is meant when filling them.
     */
    private int installTimes;
    private String companyName;
    private int installedTimes;
    private int status;

    public String getCompanyName() {
        return companyName;
    }

    public int getInstallTimes() {
        return installTimes;
    }

    public int getInstalledTimes() {
        return installedTimes;
    }

    public String getPkg() {
        return pkg;
    }

    public String getPkgSignature() {
        return pkgSignature;
    }

    public int getStatus() {
        return status;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setInstallTimes(int installTimes) {
        this.installTimes = installTimes;
    }

    public void setInstalledTimes(int installedTimes) {
        this.installedTimes = installedTimes;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPkgSignature(String pkgSignature) {
        this.pkgSignature = pkgSignature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Prints every field, including pkgSignature, in declaration order.
     */
    @Override
    public String toString() {
        return "AuthPkgDto{" +
                "pkg='" + pkg + '\'' +
                ", pkgSignature='" + pkgSignature + '\'' +
                ", installTimes=" + installTimes +
                ", companyName='" + companyName + '\'' +
                ", installedTimes=" + installedTimes +
                ", status=" + status +
                '}';
    }
}
