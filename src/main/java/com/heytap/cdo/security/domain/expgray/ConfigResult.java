/*
 * Response from the security server to the device, serialized by protostuff through its field
 * tags. It carries experiment styles keyed by string, a string extension map, ordered permission
 * reason texts, a monthly popup count after uninstall, and the sensitive permissions with their
 * info version. Seven named string settings have no fields of their own but live as entries in
 * extMap under fixed keys. Their getters turn a missing map or key into an empty string, and their
 * setters create a HashMap on first use. setExtMap replaces the whole map, so calling it after the
 * named setters discards what they stored.
 */
package com.heytap.cdo.security.domain.expgray;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从安全服务器返回给终端
 */
public class ConfigResult {
    @Tag(1)
    private Map<String, ExpStyleDto> expStyleDtoMap;
    /**
     * Backs the seven named settings below. Other keys put here are sent along too but have no
     * named accessor.
     */
    @Tag(2)
    private Map<String, String> extMap;
    /**
     * 权限页面弹出原因文案
     */
    @Tag(3)
    private LinkedHashMap<Integer, String> reasonMap;

    /**
     * 卸载后月弹屏次数
     */
    @Tag(4)
    private int monthTimes;

    /**
     * 敏感权限列表
     */
    @Tag(5)
    private List<String> sensitivePermissions;

    /**
     * 敏感信息版本号
     */
    @Tag(6)
    private int sensitiveInfoVer;

    public int getMonthTimes() {
        return monthTimes;
    }

    /**
     * Typed as LinkedHashMap rather than Map so iteration follows insertion order, keeping the
     * reasons in the order they were added.
     */
    public LinkedHashMap<Integer, String> getReasonMap() {
        return reasonMap;
    }

    public List<String> getSensitivePermissions() {
        return sensitivePermissions;
    }

    public int getSensitiveInfoVer() {
        return sensitiveInfoVer;
    }

    public void setReasonMap(LinkedHashMap<Integer, String> reasonMap) {
        this.reasonMap = reasonMap;
    }

    public void setMonthTimes(int monthTimes) {
        this.monthTimes = monthTimes;
    }

    public void setSensitivePermissions(List<String> sensitivePermissions) {
        this.sensitivePermissions = sensitivePermissions;
    }

    public void setSensitiveInfoVer(int sensitiveInfoVer) {
        this.sensitiveInfoVer = sensitiveInfoVer;
    }

    /**
     * Returns the live map, so entries put through it are seen by the named getters and the
     * reverse.
     */
    public Map<String, String> getExtMap() {
        return extMap;
    }

    public Map<String, ExpStyleDto> getExpStyleDtoMap() {
        return expStyleDtoMap;
    }

    public void setExtMap(Map<String, String> extMap) {
        this.extMap = extMap;
    }

    public void setExpStyleDtoMap(Map<String, ExpStyleDto> expStyleDtoMap) {
        this.expStyleDtoMap = expStyleDtoMap;
    }

    /**
     * Looks the key up twice. For example, with extMap null, the key absent, or the key mapped to
     * null, it returns ""; with {"cancelInstallSwitch":"1"} it returns "1". The other six getters
     * follow the same pattern with their own keys.
     */
    public String getCancelInstallSwitch() {
        return extMap != null && extMap.get("cancelInstallSwitch") != null
                ? extMap.get("cancelInstallSwitch")
                : "";
    }

    public String getCancelInstallRecommend() {
        return extMap != null && extMap.get("cancelInstallRecommend") != null
                ? extMap.get("cancelInstallRecommend")
                : "";
    }

    public String getCusServiceLink() {
        return extMap != null && extMap.get("cusServiceLink") != null
                ? extMap.get("cusServiceLink")
                : "";
    }

    public String getCusServiceLink2() {
        return extMap != null && extMap.get("cusServiceLink2") != null
                ? extMap.get("cusServiceLink2")
                : "";
    }

    public String getProtectOptPlan() {
        return extMap != null && extMap.get("protectOptPlan") != null
                ? extMap.get("protectOptPlan")
                : "";
    }

    public String getGraphicalVerifySwitch() {
        return extMap != null && extMap.get("graphicalVerifySwitch") != null
                ? extMap.get("graphicalVerifySwitch")
                : "";
    }

    public String getRiskAppealLink() {
        return extMap != null && extMap.get("riskAppealLink") != null
                ? extMap.get("riskAppealLink")
                : "";
    }

    /**
     * Creates the map lazily before the put, so the named setters work even if setExtMap was never
     * called. Passing null stores a null entry, which the matching getter reports as "".
     */
    public void setCancelInstallSwitch(String value) {
        if (extMap == null) extMap = new HashMap<>();
        extMap.put("cancelInstallSwitch", value);
    }

    public void setCancelInstallRecommend(String value) {
        if (extMap == null) extMap = new HashMap<>();
        extMap.put("cancelInstallRecommend", value);
    }

    public void setCusServiceLink(String value) {
        if (extMap == null) extMap = new HashMap<>();
        extMap.put("cusServiceLink", value);
    }

    public void setCusServiceLink2(String value) {
        if (extMap == null) extMap = new HashMap<>();
        extMap.put("cusServiceLink2", value);
    }

    public void setProtectOptPlan(String value) {
        if (extMap == null) extMap = new HashMap<>();
        extMap.put("protectOptPlan", value);
    }

    public void setGraphicalVerifySwitch(String value) {
        if (extMap == null) extMap = new HashMap<>();
        extMap.put("graphicalVerifySwitch", value);
    }

    public void setRiskAppealLink(String value) {
        if (extMap == null) extMap = new HashMap<>();
        extMap.put("riskAppealLink", value);
    }

    /**
     * The named settings appear only inside extMap's output, not as separate entries.
     */
    @Override
    public String toString() {
        return "ConfigResult{" +
                "expStyleDtoMap=" + expStyleDtoMap +
                ", extMap=" + extMap +
                ", reasonMap=" + reasonMap +
                ", monthTimes=" + monthTimes +
                ", sensitivePermissions=" + sensitivePermissions +
                ", sensitiveInfoVer=" + sensitiveInfoVer +
                '}';
    }
}
