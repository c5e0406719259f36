/*
 * Holds two int sizes, set together through the two-argument constructor or one at a time through
 * setters; toString prints both.
 */
package com.heytap.cdo.security.domain.util;

public class IconGifLightDto {
  private int iconGifSize;
  private int scanLightSize;

  public IconGifLightDto() {}

  /**
   * Arguments go in the order iconGifSize, then scanLightSize. Both are int, so swapping them
   * still compiles without any warning.
   */
  public IconGifLightDto(int iconGifSize, int scanLightSize) {
    this.iconGifSize = iconGifSize;
    this.scanLightSize = scanLightSize;
  }

  public int getIconGifSize() {
    return this.iconGifSize;
  }

  public int getScanLightSize() {
    return this.scanLightSize;
  }

  public void setIconGifSize(int iconGifSize) {
    this.iconGifSize = iconGifSize;
  }

  public void setScanLightSize(int scanLightSize) {
    this.scanLightSize = scanLightSize;
  }

  public String toString() {
    return "IconGifLightDto{iconGifSize="
        + this.iconGifSize
        + ", scanLightSize="
        + this.scanLightSize
        + '}';
  }
}
