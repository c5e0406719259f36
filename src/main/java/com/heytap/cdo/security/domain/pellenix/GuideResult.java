/*
 * Result of the install-guide query: guide config and content, server risk items, the welfare
 * label and experiment id, stats, and a run of flag and parameter strings, under protostuff tags 1
 * to 18. Flags are Strings, not booleans, so a flag counts as set only when it equals "1", and a
 * missing one reads as null. Numbers such as the patch timeout also arrive as text and need
 * parsing. Tags are the wire numbers, so a new field takes tag 19 or above and existing tags keep
 * their meaning.
 */
package com.heytap.cdo.security.domain.pellenix;

import io.protostuff.Tag;

import java.util.List;
import java.util.Map;

/**
 * 安装引导查询结果（queryPkgByName），由服务端返回给终端；JSON 与 protostuff 均按字段名/Tag 读写。
 */
public class GuideResult {
    @Tag(1)
    private GuideConfig guideConfig;                 //引导配置
    @Tag(2)
    private GuideContent guideContent;                 //引导内容（推荐的应用）
    /**
     * Null, not an empty list, when tag 3 is absent.
     */
    @Tag(3)
    private List<RiskDto> riskDtoList;                 //服务端风险项
    @Tag(4)
    private String welfareLabel;                 //福利标签
    @Tag(5)
    private String welfareExpId;                 //福利实验id
    /**
     * Stat pairs are stored as received; this class adds no keys.
     */
    @Tag(6)
    private Map<String, String> stat;                 //服务端下发的埋点参数
    /**
     * patchObit, patchDigest, patchTimeout and patchStoreVersionId form one group describing the
     * incremental patch.
     */
    @Tag(7)
    private String patchObit;                 //"1"：命中增量补丁
    @Tag(8)
    private String patchDigest;                 //补丁摘要
    /**
     * Milliseconds as text: "30000" parses to 30 seconds. Long.parseLong throws
     * NumberFormatException on null or non-numeric text.
     */
    @Tag(9)
    private String patchTimeout;                 //补丁合并超时（毫秒）
    @Tag(10)
    private String patchStoreVersionId;                 //商店版本id（补丁基线）
    @Tag(11)
    private String txGame;                 //"1"：联运游戏
    @Tag(12)
    private String notFiledSplitter;                 //"1"：未备案风险单独展示
    /**
     * Free-form plan name compared as text; this class gives it no fixed set of values.
     */
    @Tag(13)
    private String easyModePlan;                 //简易模式实验方案，如 planB
    @Tag(14)
    private String enhancedGuardWhite;                 //"1"：增强防护白名单
    @Tag(15)
    private String superGuardTest;                 //"1"：打开超级防护开关
    @Tag(16)
    private String safetyControl;                 //风险管控等级
    @Tag(17)
    private String bit32Display;                 //"1"：展示32位应用提示
    /**
     * A reason code as text from "1" to "4", so it is compared as a string, not a number.
     */
    @Tag(18)
    private String newGameModeFailReason;                 //新游戏模式未命中原因 1-4

    /**
     * Getters return the fields as stored, with no defaults filled in, so each caller does its own
     * null check.
     */
    public GuideConfig getGuideConfig() {
        return guideConfig;
    }

    public void setGuideConfig(GuideConfig guideConfig) {
        this.guideConfig = guideConfig;
    }

    public GuideContent getGuideContent() {
        return guideContent;
    }

    public void setGuideContent(GuideContent guideContent) {
        this.guideContent = guideContent;
    }

    public List<RiskDto> getRiskDtoList() {
        return riskDtoList;
    }

    public void setRiskDtoList(List<RiskDto> riskDtoList) {
        this.riskDtoList = riskDtoList;
    }

    public String getWelfareLabel() {
        return welfareLabel;
    }

    public void setWelfareLabel(String welfareLabel) {
        this.welfareLabel = welfareLabel;
    }

    public String getWelfareExpId() {
        return welfareExpId;
    }

    public void setWelfareExpId(String welfareExpId) {
        this.welfareExpId = welfareExpId;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public String getPatchObit() {
        return patchObit;
    }

    public void setPatchObit(String patchObit) {
        this.patchObit = patchObit;
    }

    public String getPatchDigest() {
        return patchDigest;
    }

    public void setPatchDigest(String patchDigest) {
        this.patchDigest = patchDigest;
    }

    public String getPatchTimeout() {
        return patchTimeout;
    }

    public void setPatchTimeout(String patchTimeout) {
        this.patchTimeout = patchTimeout;
    }

    public String getPatchStoreVersionId() {
        return patchStoreVersionId;
    }

    public void setPatchStoreVersionId(String patchStoreVersionId) {
        this.patchStoreVersionId = patchStoreVersionId;
    }

    public String getTxGame() {
        return txGame;
    }

    public void setTxGame(String txGame) {
        this.txGame = txGame;
    }

    public String getNotFiledSplitter() {
        return notFiledSplitter;
    }

    public void setNotFiledSplitter(String notFiledSplitter) {
        this.notFiledSplitter = notFiledSplitter;
    }

    public String getEasyModePlan() {
        return easyModePlan;
    }

    public void setEasyModePlan(String easyModePlan) {
        this.easyModePlan = easyModePlan;
    }

    public String getEnhancedGuardWhite() {
        return enhancedGuardWhite;
    }

    public void setEnhancedGuardWhite(String enhancedGuardWhite) {
        this.enhancedGuardWhite = enhancedGuardWhite;
    }

    public String getSuperGuardTest() {
        return superGuardTest;
    }

    public void setSuperGuardTest(String superGuardTest) {
        this.superGuardTest = superGuardTest;
    }

    public String getSafetyControl() {
        return safetyControl;
    }

    public void setSafetyControl(String safetyControl) {
        this.safetyControl = safetyControl;
    }

    public String getBit32Display() {
        return bit32Display;
    }

    public void setBit32Display(String bit32Display) {
        this.bit32Display = bit32Display;
    }

    public String getNewGameModeFailReason() {
        return newGameModeFailReason;
    }

    public void setNewGameModeFailReason(String newGameModeFailReason) {
        this.newGameModeFailReason = newGameModeFailReason;
    }

    @Override
    public String toString() {
        // Prints all eighteen fields, with the stat map and the risk list in full.
        return "GuideResult{" +
                "guideConfig=" + guideConfig +
                ", guideContent=" + guideContent +
                ", riskDtoList=" + riskDtoList +
                ", welfareLabel=" + welfareLabel +
                ", welfareExpId=" + welfareExpId +
                ", stat=" + stat +
                ", patchObit=" + patchObit +
                ", patchDigest=" + patchDigest +
                ", patchTimeout=" + patchTimeout +
                ", patchStoreVersionId=" + patchStoreVersionId +
                ", txGame=" + txGame +
                ", notFiledSplitter=" + notFiledSplitter +
                ", easyModePlan=" + easyModePlan +
                ", enhancedGuardWhite=" + enhancedGuardWhite +
                ", superGuardTest=" + superGuardTest +
                ", safetyControl=" + safetyControl +
                ", bit32Display=" + bit32Display +
                ", newGameModeFailReason=" + newGameModeFailReason +
                '}';
    }
}
