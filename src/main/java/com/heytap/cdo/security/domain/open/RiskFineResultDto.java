/*
 * Returns a risk-check result: a hit config string, a ResourceDto, an action parameter and a
 * RiskOperateDialogDto, each protostuff-tagged, plus an extMap holding extra values under the
 * NEW_RISK_DIALOG and RISK_EXP_ID keys. The typed accessors for those two keys read and write
 * extMap, creating a HashMap on first write, so they share state with getExtMap and setExtMap.
 */
package com.heytap.cdo.security.domain.open;

import com.heytap.cdo.security.domain.watch.ResourceDto;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

public class RiskFineResultDto {
    /**
     * extMap中newRiskDialog的键
     */
    public static final String NEW_RISK_DIALOG = "newRiskDialog";
    /**
     * extMap中riskExpId的键
     */
    public static final String RISK_EXP_ID = "riskExpId";
    @Tag(1)
    private String hitRiskConfig;
    @Tag(2)
    private ResourceDto resourceDto;
    @Tag(3)
    private String actionParam;
    @Tag(4) /**风险弹窗内容*/
    private RiskOperateDialogDto riskOperateDialogDto;
    /**
     * Values are typed Object, so the string getters below cast; a non-String value stored under
     * either key makes that cast throw ClassCastException.
     */
    @Tag(100)
    private Map<String, Object> extMap;

    /**
     * @return extMap
     */
    public Map<String, Object> getExtMap() {
        return extMap;
    }

    /**
     * 设置extMap
     *
     * @param extMap extMap
     */
    public void setExtMap(Map<String, Object> extMap) {
        this.extMap = extMap;
    }

    /**
     * @return riskExpId
     */
    public String getRiskExpId() {
        // A missing map and a missing or null entry both give the empty string, so callers cannot
        // tell them apart; for example extMap = {riskExpId=null} returns "".
        if (extMap == null || extMap.get(RISK_EXP_ID) == null) return "";
        return (String) extMap.get(RISK_EXP_ID);
    }

    /**
     * 设置riskExpId
     *
     * @param riskExpId riskExpId
     */
    public void setRiskExpId(String riskExpId) {
        // Creates the map on demand so this setter works on a fresh object; calling setExtMap
        // afterwards replaces the map and drops this entry.
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put(RISK_EXP_ID, riskExpId);
    }

    /**
     * @return newRiskDialog
     */
    public String getNewRiskDialog() {
        // Same fallback as getRiskExpId: no map, or no value under newRiskDialog, yields "" rather
        // than null.
        if (extMap == null || extMap.get(NEW_RISK_DIALOG) == null) return "";
        return (String) extMap.get(NEW_RISK_DIALOG);
    }

    /**
     * 设置newRiskDialog
     *
     * @param newRiskDialog newRiskDialog
     */
    public void setNewRiskDialog(String newRiskDialog) {
        // Shares the on-demand map with setRiskExpId, so setting both puts two entries in one
        // HashMap; a null argument is stored as a null value, which the getter reads back as "".
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put(NEW_RISK_DIALOG, newRiskDialog);
    }

    /**
     * @return hitRiskConfig
     */
    public String getHitRiskConfig() {
        return hitRiskConfig;
    }

    /**
     * 设置hitRiskConfig
     *
     * @param hitRiskConfig hitRiskConfig
     */
    public void setHitRiskConfig(String hitRiskConfig) {
        this.hitRiskConfig = hitRiskConfig;
    }

    /**
     * @return resourceDto
     */
    public ResourceDto getResourceDto() {
        return resourceDto;
    }

    /**
     * 设置resourceDto
     *
     * @param resourceDto resourceDto
     */
    public void setResourceDto(ResourceDto resourceDto) {
        this.resourceDto = resourceDto;
    }

    /**
     * @return actionParam
     */
    public String getActionParam() {
        return actionParam;
    }

    /**
     * 设置actionParam
     *
     * @param actionParam actionParam
     */
    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }


    /**
     * @return riskOperateDialogDto
     */
    public RiskOperateDialogDto getRiskOperateDialogDto() {
        return riskOperateDialogDto;
    }


    /**
     * 设置riskOperateDialogDto
     *
     * @param riskOperateDialogDto riskOperateDialogDto
     */
    public void setRiskOperateDialogDto(RiskOperateDialogDto riskOperateDialogDto) {
        this.riskOperateDialogDto = riskOperateDialogDto;
    }

    @Override
    public String toString() {
        return "RiskFineResultDto{" +
                "hitRiskConfig='" + hitRiskConfig + '\'' +
                ", resourceDto=" + resourceDto +
                ", actionParam='" + actionParam + '\'' +
                ", riskOperateDialogDto=" + riskOperateDialogDto +
                ", extMap=" + extMap +
                '}';
    }
}
