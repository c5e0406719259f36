/*
 * Holds ten values about a package lookup, all as Strings, even those whose names suggest flags,
 * numbers or JSON. Each is read and written through a plain getter and setter. No conversion,
 * parsing or checking happens here, and with no toString, printing an instance shows only class
 * name and hash.
 */
package com.heytap.cdo.security.domain;

public class JumpResult {
	private String packageName;
	/**
	 * exists and containSpam are text rather than booleans, so callers must compare strings, and
	 * null or an unexpected spelling passes through unchanged.
	 */
	private String exists;
	/**
	 * versionCode is text too. Comparing two codes as Strings orders "100" before "99", so any
	 * numeric comparison needs parsing first.
	 */
	private String versionCode;
	private String containSpam;
	private String versionName;
	private String pid;
	private String cpdId;
	private String positionId;
	/**
	 * cpdJson is held as raw text and is never parsed or validated by this class.
	 */
	private String cpdJson;
	private String manualTest;

	/**
	 * Accessors follow alphabetical order, and each returns or stores the String unchanged.
	 */
	public String getContainSpam() {
		return containSpam;
	}

	public String getCpdId() {
		return cpdId;
	}

	public String getCpdJson() {
		return cpdJson;
	}

	public String getExists() {
		return exists;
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

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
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
}
