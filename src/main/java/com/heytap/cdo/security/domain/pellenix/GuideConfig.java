/*
 * Carries per-app install guide and verification settings as a bean serialized with protostuff,
 * where each fixed field is written under its @Tag number. Nineteen typed fields (tags 1 to 19)
 * have plain getters and setters. A further set of String values lives in the ext map under fixed
 * string keys and is read and written only through dedicated accessors. Each key setter creates
 * the map on first use, and each key getter first checks that the map exists. Most key getters
 * return null when the map or key is absent, but cancelInstallFlag, channelRiskBarrage and
 * openGuideTest return an empty string instead.
 */
package com.heytap.cdo.security.domain.pellenix;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

public class GuideConfig {
    /**
     * Protostuff identifies each field by its tag number in serialized data, so changing or
     * reusing a number here makes data written under the old numbering no longer map onto the same
     * field.
     */
    @Tag(1)
    private boolean newGuideSwitch;             //新页面开关
    @Tag(2)
    private int guidePageType;                  //页面选择
    @Tag(3)
    private int guideWhiteRuleId;               //引导验证白名单规则Id
    @Tag(4)
    private int noGuideReason;                  //不走引导页的原因
    @Tag(5)
    private int verifyWhiteRuleId;              //可信领装验证白名单规则Id
    @Tag(6)
    private int noVerifyReason;                 //可信验证没有结果的原因
    @Tag(7)
    private boolean verifySwitch;               //可信验证开关
    /**
     * Held as an opaque String; nothing in this class parses or checks its format.
     */
    @Tag(8)
    private String channelFreqConfig;           //渠道频次配置
    @Tag(9)
    private boolean dangerApp;                  //是否是危险应用
    @Tag(10)
    private boolean ecmWhite;                   //ecm白名单是否存在当前包名，true：存在，false：不存在
    @Tag(11)
    private boolean approveApp;                 //必装判断
    @Tag(12)
    private String approveInstall;              //必装渠道安装
    @Tag(13)
    private String approveDeveloper;            //必装开发者
    @Tag(14)
    private boolean gameModeHit;                 //命中游戏加速应用
    @Tag(15)
    private String gameModeAppDesc;             //游戏应用描述
    @Tag(16)
    private boolean gameModeSwitch;             //游戏模式总开关
    @Tag(17)
    private boolean unionGame;                   //支持联运 true: 是
    /**
     * Nested object serialized as part of this message; it stays null unless set, and toString
     * then prints it as null.
     */
    @Tag(18)
    private UnionGameAppInfo unionGameAppInfo;  //联运游戏对应app的相关信息
    /**
     * Unlike the boolean flags above, this is a String, so an unset value reads as null rather
     * than false.
     */
    @Tag(19)
    private String awareAppRisk;               //是否命中白名单

    /**
     * Backing store for every key-based accessor in this class; it stays null until one of those
     * setters runs or setExt assigns a map. Its tag sits at 100, leaving numbers 20 to 99 unused
     * by this class.
     */
    @Tag(100)
    private Map<String, Object> ext;

    public boolean isNewGuideSwitch() {
        return newGuideSwitch;
    }

    public void setNewGuideSwitch(boolean newGuideSwitch) {
        this.newGuideSwitch = newGuideSwitch;
    }

    public int getGuidePageType() {
        return guidePageType;
    }

    public void setGuidePageType(int guidePageType) {
        this.guidePageType = guidePageType;
    }

    public int getGuideWhiteRuleId() {
        return guideWhiteRuleId;
    }

    public void setGuideWhiteRuleId(int guideWhiteRuleId) {
        this.guideWhiteRuleId = guideWhiteRuleId;
    }

    public int getNoGuideReason() {
        return noGuideReason;
    }

    public void setNoGuideReason(int noGuideReason) {
        this.noGuideReason = noGuideReason;
    }

    public int getVerifyWhiteRuleId() {
        return verifyWhiteRuleId;
    }

    public void setVerifyWhiteRuleId(int verifyWhiteRuleId) {
        this.verifyWhiteRuleId = verifyWhiteRuleId;
    }

    public int getNoVerifyReason() {
        return noVerifyReason;
    }

    public void setNoVerifyReason(int noVerifyReason) {
        this.noVerifyReason = noVerifyReason;
    }

    public boolean isVerifySwitch() {
        return verifySwitch;
    }

    public void setVerifySwitch(boolean verifySwitch) {
        this.verifySwitch = verifySwitch;
    }

    public String getChannelFreqConfig() {
        return channelFreqConfig;
    }

    public void setChannelFreqConfig(String channelFreqConfig) {
        this.channelFreqConfig = channelFreqConfig;
    }

    public boolean isDangerApp() {
        return dangerApp;
    }

    public void setDangerApp(boolean dangerApp) {
        this.dangerApp = dangerApp;
    }

    public boolean isEcmWhite() {
        return ecmWhite;
    }

    public void setEcmWhite(boolean ecmWhite) {
        this.ecmWhite = ecmWhite;
    }

    public boolean isApproveApp() {
        return approveApp;
    }

    public void setApproveApp(boolean approveApp) {
        this.approveApp = approveApp;
    }

    public String getApproveInstall() {
        return approveInstall;
    }

    public void setApproveInstall(String approveInstall) {
        this.approveInstall = approveInstall;
    }

    /**
     * Returns the live map, not a copy, so entries put into the result are visible to key getters
     * such as getGuideMode.
     */
    public Map<String, Object> getExt() {
        return ext;
    }

    /**
     * Replaces the whole map: values stored earlier through key setters are no longer reachable,
     * and later key setters write into the map passed here. Passing null makes the next key setter
     * start a fresh HashMap.
     */
    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public String getApproveDeveloper() {
        return approveDeveloper;
    }

    public void setApproveDeveloper(String approveDeveloper) {
        this.approveDeveloper = approveDeveloper;
    }

    public boolean isGameModeHit() {
        return gameModeHit;
    }

    public void setGameModeHit(boolean gameModeHit) {
        this.gameModeHit = gameModeHit;
    }

    public String getGameModeAppDesc() {
        return gameModeAppDesc;
    }

    public void setGameModeAppDesc(String gameModeAppDesc) {
        this.gameModeAppDesc = gameModeAppDesc;
    }


    /**
     * Creating the map only on the first write keeps ext null for configs that never use extra
     * keys. Storing null puts a null value under the key, which the getter reports the same as an
     * absent key.
     */
    public void setEffectiveScenario(String effectiveScenario) {
        if(this.ext == null) {
            this.ext = new HashMap<>();
        }
        this.ext.put("effectiveScenario",effectiveScenario);
    }


    /**
     * The cast assumes the stored value is a String; a map supplied through setExt that holds
     * another type under this key makes this call throw ClassCastException.
     */
    public String getEffectiveScenario() {
        return ext != null ? (String)this.ext.get("effectiveScenario") : null;
    }


    /**
     * Like every key setter here, it overwrites any earlier value under the same key rather than
     * keeping both.
     */
    public void setRiskWhiteRuleId(String riskWhiteRuleId) {
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("riskWhiteRuleId",riskWhiteRuleId);
    }

    public String getRiskWhiteRuleId(){
        return ext != null ? (String) this.ext.get("riskWhiteRuleId") : null;
    }

    public boolean isGameModeSwitch() {
        return gameModeSwitch;
    }

    public void setGameModeSwitch(boolean gameModeSwitch) {
        this.gameModeSwitch = gameModeSwitch;
    }

    public boolean isUnionGame() {
        return unionGame;
    }

    public void setUnionGame(boolean unionGame) {
        this.unionGame = unionGame;
    }

    public UnionGameAppInfo getUnionGameAppInfo() {
        return unionGameAppInfo;
    }

    public void setUnionGameAppInfo(UnionGameAppInfo unionGameAppInfo) {
        this.unionGameAppInfo = unionGameAppInfo;
    }

    /**
     * Stored in ext rather than as a tagged field, so it is serialized inside the tag 100 map
     * under the key experimentId.
     */
    public void setExperimentId(String experimentId) {
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("experimentId",experimentId);
    }
    public String getExperimentId(){
        return ext != null ? (String) this.ext.get("experimentId") : null;
    }
    public void setGuideMode(String guideMode) {
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("guideMode",guideMode);
    }
    public String getGuideMode(){
        return ext != null ? (String) this.ext.get("guideMode") : null;
    }

    public void setClientStatVersion(String clientStatVersion) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("clientStatVersion", clientStatVersion);
    }

    public String getClientStatVersion() {
        return ext != null ? (String)ext.get("clientStatVersion") : null;
    }

    public String getAwareAppRisk() {
        return awareAppRisk;
    }

    public void setAwareAppRisk(String awareAppRisk) {
        this.awareAppRisk = awareAppRisk;
    }

    public void setShowWarning(String showWarning) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("showWarning", showWarning);
    }

    public String getShowWarning() {
        return ext != null ? (String) ext.get("showWarning") : null;
    }

    public void setShieldWarning(String shieldWarning) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("shieldWarning", shieldWarning);
    }

    public String getShieldWarning() {
        return ext != null ? (String) ext.get("shieldWarning") : null;
    }

    public void setCancelInstallFlag(String cancelInstallFlag) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("cancelInstallFlag", cancelInstallFlag);
    }

    /**
     * Returns an empty string rather than null when ext is null or has no cancelInstallFlag entry,
     * which lets callers compare the result without a null check. For example, a fresh config
     * gives "", after setCancelInstallFlag("1") it gives "1", and after setCancelInstallFlag(null)
     * it gives "" again.
     */
    public String getCancelInstallFlag() {
        return ext != null && ext.get("cancelInstallFlag") != null ? (String) ext.get("cancelInstallFlag") : "";
    }

    public void setChannelRiskBarrage(String channelRiskBarrage) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("channelRiskBarrage", channelRiskBarrage);
    }

    /**
     * Reads the map twice, once for the null test and once for the result. A null stored value
     * therefore comes back as an empty string, as in getCancelInstallFlag.
     */
    public String getChannelRiskBarrage() {
        return ext != null && ext.get("channelRiskBarrage") != null ? (String) ext.get("channelRiskBarrage") : "";
    }

    public void setNotifyBatch(String notifyBatch) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("notifyBatch", notifyBatch);
    }

    /**
     * Unlike the three empty-string getters, this returns null when the map or key is missing, so
     * callers must handle null here.
     */
    public String getNotifyBatch() {
        return ext != null ? (String) ext.get("notifyBatch") : null;
    }

    public void setNotifyTime(String notifyTime) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("notifyTime", notifyTime);
    }

    public String getNotifyTime() {
        return ext != null ? (String) ext.get("notifyTime") : null;
    }

    public void setScanTime(String scanTime) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("scanTime", scanTime);
    }

    public String getScanTime() {
        return ext != null ? (String) ext.get("scanTime") : null;
    }

    public void setNotifySwitch(String notifySwitch) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("notifySwitch", notifySwitch);
    }

    public String getNotifySwitch() {
        return ext != null ? (String) ext.get("notifySwitch") : null;
    }

    public void setButtonColor(String buttonColor) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("buttonColor", buttonColor);
    }

    public String getButtonColor() {
        return ext != null ? (String) ext.get("buttonColor") : null;
    }

    /**
     * Defaults to an empty string when unset, like getCancelInstallFlag, so a config that never
     * called setOpenGuideTest yields "".
     */
    public String getOpenGuideTest() {
        return ext != null && ext.get("openGuideTest") != null ? (String) ext.get("openGuideTest") : "";
    }

    public void setOpenGuideTest(String openGuideTest) {
        if (ext == null) {
            ext = new HashMap<>();
        }
        ext.put("openGuideTest", openGuideTest);
    }

    /**
     * Prints every tagged field, with String fields wrapped in single quotes. The key-based values
     * appear only through the map's own rendering after ext=, and a null String or a null ext
     * prints as null.
     */
    @Override
    public String toString() {
        return "GuideConfig{" +
                "newGuideSwitch=" + newGuideSwitch +
                ", guidePageType=" + guidePageType +
                ", guideWhiteRuleId=" + guideWhiteRuleId +
                ", noGuideReason=" + noGuideReason +
                ", verifyWhiteRuleId=" + verifyWhiteRuleId +
                ", noVerifyReason=" + noVerifyReason +
                ", verifySwitch=" + verifySwitch +
                ", channelFreqConfig='" + channelFreqConfig + '\'' +
                ", dangerApp=" + dangerApp +
                ", ecmWhite=" + ecmWhite +
                ", approveApp=" + approveApp +
                ", approveInstall='" + approveInstall + '\'' +
                ", approveDeveloper='" + approveDeveloper + '\'' +
                ", gameModeHit=" + gameModeHit +
                ", gameModeAppDesc='" + gameModeAppDesc + '\'' +
                ", gameModeSwitch=" + gameModeSwitch +
                ", unionGame=" + unionGame +
                ", unionGameAppInfo=" + unionGameAppInfo +
                ", awareAppRisk='" + awareAppRisk + '\'' +
                ", ext=" + ext +
                '}';
    }
}
