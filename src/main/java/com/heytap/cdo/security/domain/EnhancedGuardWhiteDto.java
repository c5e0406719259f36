/*
 * Carries one rule as thirteen mutable values: two package sets with int selectors, an install
 * type, an effect type, optional ids, and a start and an end time, each behind a plain getter and
 * setter. toString prints every field for logging. No method checks values or relations between
 * them, such as whether startTime comes before endTime.
 */
package com.heytap.cdo.security.domain;

import java.util.Date;
import java.util.Set;

public class EnhancedGuardWhiteDto {
	private int id;
	private Set<String> appPkgList;
	private int appPkgSelect;
	private Set<String> channelPkgList;
	private int channelPkgSelect;
	private int installType;
	private int imeiSelect;
	/**
	 * insightsId, layerId and expGroupId are boxed, so they stay null until set, and unboxing an
	 * unset one into int or long throws NullPointerException. expGroupId is a Long here, while
	 * EasyModeConfigDto and GameUnionWhiteDto use int.
	 */
	private Integer insightsId;
	private int effectType;
	private Integer layerId;
	private Long expGroupId;
	/**
	 * Date is mutable, and the getters and setters pass the same instance through. Changing a Date
	 * after setting it, or one returned by a getter, therefore changes this object's value.
	 */
	private Date startTime;
	private Date endTime;

	public int getId() {
		return id;
	}

	public Set<String> getAppPkgList() {
		return appPkgList;
	}

	public int getAppPkgSelect() {
		return appPkgSelect;
	}

	public Set<String> getChannelPkgList() {
		return channelPkgList;
	}

	public int getChannelPkgSelect() {
		return channelPkgSelect;
	}

	public int getInstallType() {
		return installType;
	}

	public int getImeiSelect() {
		return imeiSelect;
	}

	public Integer getInsightsId() {
		return insightsId;
	}

	public int getEffectType() {
		return effectType;
	}

	public Integer getLayerId() {
		return layerId;
	}

	public Long getExpGroupId() {
		return expGroupId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setId(int id) {
		this.id = id;
	}


	/**
	 * Stores the caller's Set without copying it; setChannelPkgList does the same.
	 */
	public void setAppPkgList(Set<String> appPkgList) {
		this.appPkgList = appPkgList;
	}

	public void setAppPkgSelect(int appPkgSelect) {
		this.appPkgSelect = appPkgSelect;
	}

	public void setChannelPkgList(Set<String> channelPkgList) {
		this.channelPkgList = channelPkgList;
	}

	public void setChannelPkgSelect(int channelPkgSelect) {
		this.channelPkgSelect = channelPkgSelect;
	}

	public void setInstallType(int installType) {
		this.installType = installType;
	}

	public void setImeiSelect(int imeiSelect) {
		this.imeiSelect = imeiSelect;
	}

	public void setInsightsId(Integer insightsId) {
		this.insightsId = insightsId;
	}

	public void setEffectType(int effectType) {
		this.effectType = effectType;
	}

	public void setLayerId(Integer layerId) {
		this.layerId = layerId;
	}

	public void setExpGroupId(Long expGroupId) {
		this.expGroupId = expGroupId;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		// Dates print through Date.toString, which formats in the JVM's default time zone, and any
		// null field prints as null.
		return "EnhancedGuardWhiteDto{"
				+ "id=" + id
				+ ", appPkgList=" + appPkgList
				+ ", appPkgSelect=" + appPkgSelect
				+ ", channelPkgList=" + channelPkgList
				+ ", channelPkgSelect=" + channelPkgSelect
				+ ", installType=" + installType
				+ ", imeiSelect=" + imeiSelect
				+ ", insightsId=" + insightsId
				+ ", effectType=" + effectType
				+ ", layerId=" + layerId
				+ ", expGroupId=" + expGroupId
				+ ", startTime=" + startTime
				+ ", endTime=" + endTime
				+ '}';
	}
}
