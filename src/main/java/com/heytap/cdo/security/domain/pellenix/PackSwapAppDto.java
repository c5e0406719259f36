/*
 * Mutable bean holding one app entry: a package name, version numbers, hash strings, an IMEI
 * selection with its list, and two refer ids. Every accessor reads or writes one field directly,
 * with no validation and no defensive copy, and toString renders all fields for logging.
 * PackSwapStrategyDto holds these objects both in a list and in a map keyed by strings.
 */
package com.heytap.cdo.security.domain.pellenix;

import java.util.List;

public class PackSwapAppDto {
  private String pkgName;
  /**
   * versionCode is a long, while storeVersionCode and storeVersionId are int, so only this field
   * can hold values beyond the int range. No setter converts between them.
   */
  private long versionCode;
  private int storeVersionCode;
  private int storeVersionId;
  private String md5;
  private String signHash;
  private String fullHash;
  private int imeiSelection;
  private String referId;
  /**
   * The list reference is stored and returned as is, so changes the caller makes after setImeiList
   * show up in this object and in toString.
   */
  private List<String> imeiList;
  private String blackReferId;

  /**
   * Fields start at Java defaults: an unset imeiSelection reads as 0 and an unset imeiList as
   * null.
   */
  public PackSwapAppDto() {}

  public String getBlackReferId() {
    return this.blackReferId;
  }

  public String getFullHash() {
    return this.fullHash;
  }

  public List<String> getImeiList() {
    return this.imeiList;
  }

  public int getImeiSelection() {
    return this.imeiSelection;
  }

  public String getMd5() {
    return this.md5;
  }

  public String getPkgName() {
    return this.pkgName;
  }

  public String getReferId() {
    return this.referId;
  }

  public String getSignHash() {
    return this.signHash;
  }

  public int getStoreVersionCode() {
    return this.storeVersionCode;
  }

  public int getStoreVersionId() {
    return this.storeVersionId;
  }

  public long getVersionCode() {
    return this.versionCode;
  }

  public void setBlackReferId(String blackReferId) {
    this.blackReferId = blackReferId;
  }

  public void setFullHash(String fullHash) {
    this.fullHash = fullHash;
  }

  public void setImeiList(List<String> imeiList) {
    this.imeiList = imeiList;
  }

  public void setImeiSelection(int imeiSelection) {
    this.imeiSelection = imeiSelection;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }

  public void setReferId(String referId) {
    this.referId = referId;
  }

  public void setSignHash(String signHash) {
    this.signHash = signHash;
  }

  public void setStoreVersionCode(int storeVersionCode) {
    this.storeVersionCode = storeVersionCode;
  }

  public void setStoreVersionId(int storeVersionId) {
    this.storeVersionId = storeVersionId;
  }

  public void setVersionCode(long versionCode) {
    this.versionCode = versionCode;
  }

  /**
   * Strings are wrapped in single quotes, while numbers and the list are not. A null field prints
   * as the text null, so an unset pkgName gives pkgName='null'.
   */
  public String toString() {
    return "PackSwapAppDto{pkgName='"
        + this.pkgName
        + '\''
        + ", versionCode="
        + this.versionCode
        + ", storeVersionCode="
        + this.storeVersionCode
        + ", storeVersionId="
        + this.storeVersionId
        + ", md5='"
        + this.md5
        + '\''
        + ", signHash='"
        + this.signHash
        + '\''
        + ", fullHash='"
        + this.fullHash
        + '\''
        + ", imeiSelection="
        + this.imeiSelection
        + ", referId='"
        + this.referId
        + '\''
        + ", imeiList="
        + this.imeiList
        + ", blackReferId='"
        + this.blackReferId
        + '\''
        + '}';
  }
}
