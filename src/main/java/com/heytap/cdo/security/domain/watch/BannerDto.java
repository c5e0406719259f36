/*
 * Empty bean with only a no-argument constructor; it carries no data.
 */
package com.heytap.cdo.security.domain.watch;

public class BannerDto {
  public BannerDto() {}
}
