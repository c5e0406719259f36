/*
 * Holds the same ten String values as JumpResult plus giftId, welfarePic and welfareUrl, each
 * through a plain getter and setter. It does not extend JumpResult, so the two types are not
 * interchangeable, and moving data between them means copying field by field. Like JumpResult, it
 * has no toString and does no parsing or checking.
 */
package com.heytap.cdo.security.domain;

public class JumpResultV2 {
	private String packageName;
	private String exists;
	private String versionCode;
	private String containSpam;
	private String versionName;
	private String pid;
	private String cpdId;
	private String positionId;
	private String cpdJson;
	private String manualTest;
	/**
	 * The three fields missing from JumpResult start null, so an instance filled only with the
	 * shared fields reports null for giftId, welfarePic and welfareUrl.
	 */
	private String giftId;
	private String welfarePic;
	private String welfareUrl;

	/**
	 * Accessors are sorted alphabetically, which mixes the three extra fields in among the shared
	 * ones.
	 */
	public String getContainSpam() {
		return containSpam;
	}

	public String getCpdId() {
		return cpdId;
	}

	/**
	 * cpdJson is returned as stored text, with no parsing here.
	 */
	public String getCpdJson() {
		return cpdJson;
	}

	public String getExists() {
		return exists;
	}

	public String getGiftId() {
		return giftId;
	}

	public String getManualTest() {
		return manualTest;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPid() {
		return pid;
	}

	public String getPositionId() {
		return positionId;
	}

	/**
	 * versionCode is a String, so ordering codes as text would put "100" before "99".
	 */
	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getWelfarePic() {
		return welfarePic;
	}

	public String getWelfareUrl() {
		return welfareUrl;
	}

	public void setContainSpam(String containSpam) {
		this.containSpam = containSpam;
	}

	public void setCpdId(String cpdId) {
		this.cpdId = cpdId;
	}

	public void setCpdJson(String cpdJson) {
		this.cpdJson = cpdJson;
	}

	public void setExists(String exists) {
		this.exists = exists;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setManualTest(String manualTest) {
		this.manualTest = manualTest;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setWelfarePic(String welfarePic) {
		this.welfarePic = welfarePic;
	}

	public void setWelfareUrl(String welfareUrl) {
		this.welfareUrl = welfareUrl;
	}
}
