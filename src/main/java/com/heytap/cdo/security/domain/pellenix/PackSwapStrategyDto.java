/*
 * Mutable bean describing one strategy: an int id, a channel package list, channel and IMEI
 * selection codes, refer ids, two hash strings, and the app entries it covers. The app entries are
 * held twice, once as a PackSwapAppDto list and once as a map from string to PackSwapAppDto.
 * Nothing here keeps the list and map in step, so a caller that fills one must fill the other
 * itself if both are read. Accessors are plain field reads and writes.
 */
package com.heytap.cdo.security.domain.pellenix;

import java.util.List;
import java.util.Map;

public class PackSwapStrategyDto {
  private int id;
  private List<String> channelPkg;
  /**
   * The setter stores the map reference itself, so later edits to that map, or to the
   * PackSwapAppDto values inside it, are visible through getPackSwapMap.
   */
  private Map<String, PackSwapAppDto> packSwapMap;
  private List<PackSwapAppDto> packSwapAppDtoList;
  private int channelSelection;
  /**
   * imeiSelection and imeiList exist both here and on each PackSwapAppDto. This class never copies
   * either value into its entries.
   */
  private int imeiSelection;
  private String referId;
  private List<String> imeiList;
  private String md5;
  /**
   * md5 and md5New are separate fields with no link in this code; setting one leaves the other
   * unchanged.
   */
  private String md5New;
  private String blackReferId;

  public PackSwapStrategyDto() {}

  public String getBlackReferId() {
    return this.blackReferId;
  }

  public List<String> getChannelPkg() {
    return this.channelPkg;
  }

  public int getChannelSelection() {
    return this.channelSelection;
  }

  public int getId() {
    return this.id;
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

  public String getMd5New() {
    return this.md5New;
  }

  public List<PackSwapAppDto> getPackSwapAppDtoList() {
    return this.packSwapAppDtoList;
  }

  public Map<String, PackSwapAppDto> getPackSwapMap() {
    return this.packSwapMap;
  }

  public String getReferId() {
    return this.referId;
  }

  public void setBlackReferId(String blackReferId) {
    this.blackReferId = blackReferId;
  }

  public void setChannelPkg(List<String> channelPkg) {
    this.channelPkg = channelPkg;
  }

  public void setChannelSelection(int channelSelection) {
    this.channelSelection = channelSelection;
  }

  public void setId(int id) {
    this.id = id;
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

  public void setMd5New(String md5New) {
    this.md5New = md5New;
  }

  public void setPackSwapAppDtoList(List<PackSwapAppDto> packSwapAppDtoList) {
    this.packSwapAppDtoList = packSwapAppDtoList;
  }

  public void setPackSwapMap(Map<String, PackSwapAppDto> packSwapMap) {
    this.packSwapMap = packSwapMap;
  }

  public void setReferId(String referId) {
    this.referId = referId;
  }

  /**
   * The list and the map are rendered through their own toString, which calls
   * PackSwapAppDto.toString for each entry. Output therefore grows with the number of entries, and
   * an app held in both collections prints twice.
   */
  public String toString() {
    return "PackSwapStrategyDto{id="
        + this.id
        + ", channelPkg="
        + this.channelPkg
        + ", packSwapMap="
        + this.packSwapMap
        + ", packSwapAppDtoList="
        + this.packSwapAppDtoList
        + ", channelSelection="
        + this.channelSelection
        + ", imeiSelection="
        + this.imeiSelection
        + ", referId='"
        + this.referId
        + '\''
        + ", imeiList="
        + this.imeiList
        + ", md5='"
        + this.md5
        + '\''
        + ", md5New='"
        + this.md5New
        + '\''
        + ", blackReferId='"
        + this.blackReferId
        + '\''
        + '}';
  }
}
