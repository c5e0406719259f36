/*
 * Describes one gift package through mutable fields, each with a getter and a setter that stores
 * the value unchecked; AppGiftResult holds a list of these. Primitive fields default to zero when
 * never set, which under the existing field comments means a free gift for giftPrice and
 * C-end-only claiming for vipLevel, while string fields default to null.
 */
package com.heytap.cdo.security.domain.gameunion;

/**
 * 轻游戏礼包dto
 */

public class GiftInfo {

    /**
     * 礼包id（唯一）
     */
    private long giftId;

    /**
     * 礼包名称
     */
    private String giftName;

    /**
     * 礼包内容
     */
    private String giftContent;

    /**
     * 礼包类型 ：1-C端礼包,2-VIP礼包,3-推广礼包
     */
    private int giftType;

    /**
     * 游戏包名
     */
    private String pkgName;

    /**
     * 应用图标
     */
    private String pkgIconUrl;

    /**
     * 礼包售价（单位分，0为免费）
     */
    private int giftPrice;

    /**
     * Unlike its neighbours this flag has no comment; no values are enforced for it here, and it
     * defaults to 0 when never set.
     */
    private int isReceived;

    /**
     * 库存
     */
    private long stock;

    /**
     * 领取等级（0表示仅C端用户领取，大于0表示vip用户可领取）
     */
    private int vipLevel;

    /**
     * 是否走淘宝渠道（0-不走，1-走）
     */
    private int taobaoTag;

    public String getGiftContent() {
        return giftContent;
    }

    public long getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    /**
     * Price is held as an int in fen per the field comment, so displaying yuan means dividing by
     * 100: 990 becomes 9.90, and 0 is the free case.
     */
    public int getGiftPrice() {
        return giftPrice;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getIsReceived() {
        return isReceived;
    }

    public String getPkgIconUrl() {
        return pkgIconUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Returned as a long; nothing in this class decrements it or keeps it non-negative.
     */
    public long getStock() {
        return stock;
    }

    public int getTaobaoTag() {
        return taobaoTag;
    }

    /**
     * Any positive value, such as 1 or 5, counts as VIP-claimable under the field's rule; negative
     * values are stored too, since the setter does not check.
     */
    public int getVipLevel() {
        return vipLevel;
    }

    public void setGiftContent(String giftContent) {
        this.giftContent = giftContent;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public void setIsReceived(int isReceived) {
        this.isReceived = isReceived;
    }

    public void setPkgIconUrl(String pkgIconUrl) {
        this.pkgIconUrl = pkgIconUrl;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setStock(long stock) {
        this.stock = stock;
    }

    public void setTaobaoTag(int taobaoTag) {
        this.taobaoTag = taobaoTag;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        return "GiftInfo{" +
                "giftId=" + giftId +
                ", giftName='" + giftName + '\'' +
                ", giftContent='" + giftContent + '\'' +
                ", giftType=" + giftType +
                ", pkgName='" + pkgName + '\'' +
                ", pkgIconUrl='" + pkgIconUrl + '\'' +
                ", giftPrice=" + giftPrice +
                ", isReceived=" + isReceived +
                ", stock=" + stock +
                ", vipLevel=" + vipLevel +
                ", taobaoTag=" + taobaoTag +
                '}';
    }
}
