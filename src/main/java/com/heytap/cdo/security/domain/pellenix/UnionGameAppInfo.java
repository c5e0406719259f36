/*
 * Protostuff-tagged bean carrying a package name, a version code and name, and an action parameter
 * string. Tags 1 to 4 fix each field's wire position, so changing one breaks decoding of data
 * already encoded with these tags.
 */
package com.heytap.cdo.security.domain.pellenix;

import io.protostuff.Tag;

public class UnionGameAppInfo {
  /**
   * verCode is the only numeric field and is a long; it reads as 0 until set.
   */
  @Tag(1)
  private long verCode;

  @Tag(2)
  private String actionParam;

  @Tag(3)
  private String pkgName;

  @Tag(4)
  private String verName;

  public UnionGameAppInfo() {}

  public String getActionParam() {
    return this.actionParam;
  }

  public String getPkgName() {
    return this.pkgName;
  }

  public long getVerCode() {
    return this.verCode;
  }

  public String getVerName() {
    return this.verName;
  }

  public void setActionParam(String actionParam) {
    this.actionParam = actionParam;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }

  public void setVerCode(long verCode) {
    this.verCode = verCode;
  }

  public void setVerName(String verName) {
    this.verName = verName;
  }

  public String toString() {
    return "UnionGameAppInfo{verCode="
        + this.verCode
        + ", actionParam='"
        + this.actionParam
        + '\''
        + ", pkgName='"
        + this.pkgName
        + '\''
        + ", verName='"
        + this.verName
        + '\''
        + '}';
  }
}
