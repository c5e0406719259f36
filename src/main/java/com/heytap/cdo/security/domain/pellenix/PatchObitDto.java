/*
 * Protostuff-serialized bean holding a download URL, two check-code strings, an id and a size. The
 * @Tag numbers fix each field's position on the wire, so renumbering or reusing a tag breaks
 * reading data encoded with the current tags.
 */
package com.heytap.cdo.security.domain.pellenix;

import io.protostuff.Tag;

public class PatchObitDto {
  @Tag(1)
  private String downloadUrl;

  @Tag(2)
  private String checkCode;

  @Tag(3)
  private String id;

  @Tag(4)
  private String preCheckCode;

  /**
   * size is a long, so it holds values past the int range; an unset size reads as 0.
   */
  @Tag(5)
  private long size;

  public PatchObitDto() {}

  public String getCheckCode() {
    return this.checkCode;
  }

  public String getDownloadUrl() {
    return this.downloadUrl;
  }

  public String getId() {
    return this.id;
  }

  public String getPreCheckCode() {
    return this.preCheckCode;
  }

  public long getSize() {
    return this.size;
  }

  public void setCheckCode(String checkCode) {
    this.checkCode = checkCode;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setPreCheckCode(String preCheckCode) {
    this.preCheckCode = preCheckCode;
  }

  public void setSize(long size) {
    this.size = size;
  }

  /**
   * Strings print in single quotes and size prints unquoted; null fields print as null.
   */
  public String toString() {
    return "PatchObitDto{downloadUrl='"
        + this.downloadUrl
        + '\''
        + ", checkCode='"
        + this.checkCode
        + '\''
        + ", id='"
        + this.id
        + '\''
        + ", preCheckCode='"
        + this.preCheckCode
        + '\''
        + ", size="
        + this.size
        + '}';
  }
}
