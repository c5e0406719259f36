/*
 * Summarizes one app as a protostuff message with tags 1 to 13 in field order. It holds ids,
 * package, type, name, category, channel and two image URLs, each image with its own long update
 * time. Getters, setters and toString are its only behaviour.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

/**
 * App摘要信息
 */
public class AppSummaryDto {
    //appId
    @Tag(1)
    private long appId;
    //vId
    @Tag(2)
    private long vId;
    //包名称
    @Tag(3)
    private String pkg;
    //应用类型
    @Tag(4)
    private int type;
    //应用名称
    @Tag(5)
    private String name;
    //应用分类ID
    @Tag(6)
    private long categoryId;
    //分类标签
    @Tag(7)
    private String category;
    //渠道id
    @Tag(8)
    private int ch;
    //渠道包名
    @Tag(9)
    private String chPkg;
    //icon
    @Tag(10)
    private String pic;
    //picUpdTime
    @Tag(11)
    private long picUpdTime;
    //vPic
    @Tag(12)
    private String vPic;
    //vPicUpdTime
    @Tag(13)
    private long vPicUpdTime;

    /**
     * Primitive fields default to 0 and strings to null, so an appId that was never set reads back
     * as 0.
     */
    public long getAppId() {
        return appId;
    }

    public String getCategory() {
        return category;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getCh() {
        return ch;
    }

    public String getChPkg() {
        return chPkg;
    }

    public String getName() {
        return name;
    }

    /**
     * Setting pic does not touch picUpdTime; callers that change one must set the other
     * themselves.
     */
    public String getPic() {
        return pic;
    }

    public long getPicUpdTime() {
        return picUpdTime;
    }

    public String getPkg() {
        return pkg;
    }

    public int getType() {
        return type;
    }

    /**
     * The get/set names keep the field's lower-case v (getvId, getvPic); bean-style mappers derive
     * property names from these, so renaming them can change the mapped property.
     */
    public long getvId() {
        return vId;
    }

    /**
     * vPic and vPicUpdTime are independent fields, like pic and picUpdTime: neither setter changes
     * the other.
     */
    public String getvPic() {
        return vPic;
    }

    public long getvPicUpdTime() {
        return vPicUpdTime;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public void setChPkg(String chPkg) {
        this.chPkg = chPkg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicUpdTime(long picUpdTime) {
        this.picUpdTime = picUpdTime;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setvId(long vId) {
        this.vId = vId;
    }

    public void setvPic(String vPic) {
        this.vPic = vPic;
    }

    public void setvPicUpdTime(long vPicUpdTime) {
        this.vPicUpdTime = vPicUpdTime;
    }

    /**
     * Lists all thirteen fields in declaration order, with string fields in single quotes.
     */
    @Override
    public String toString() {
        return "AppSummaryDto{" +
                "appId=" + appId +
                ", vId=" + vId +
                ", pkg='" + pkg + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", categoryId=" + categoryId +
                ", category='" + category + '\'' +
                ", ch=" + ch +
                ", chPkg='" + chPkg + '\'' +
                ", pic='" + pic + '\'' +
                ", picUpdTime=" + picUpdTime +
                ", vPic='" + vPic + '\'' +
                ", vPicUpdTime=" + vPicUpdTime +
                '}';
    }
}
