/*
 * Describes one app as shown on an install guide page, serialized with protostuff by @Tag number.
 * Nineteen typed fields (tags 1 to 19) hold the app's name, icon, size, permissions, version and
 * ids. The stat map (tag 99) is a separate String-to-String map, and the ext map (tag 100) backs
 * key-based accessors under keys such as adPos, highRiskControl and guideStyle. Each key setter
 * creates ext on first use. The two int accessors, dspSrc and adId, store boxed Integers, and on
 * read they accept either an Integer or a Double, returning 0 for anything else or when unset.
 */
package com.heytap.cdo.security.domain.pellenix;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideContent {
    /**
     * Tag numbers fix each field's position in the serialized form; renumbering one makes data
     * written earlier map onto a different field.
     */
    @Tag(1)
    private String appName;
    @Tag(2)
    private String icon;
    /**
     * size and downloadNum are longs with no unit or range checked here; an unset value reads as
     * 0.
     */
    @Tag(3)
    private long size;
    @Tag(4)
    private long downloadNum;
    /**
     * Lists are stored and returned by reference without copying, and stay null until set. The
     * same holds for sensitivePermiss, qualityTag and the two lists at tags 18 and 19.
     */
    @Tag(5)
    private List<String> permiss;
    @Tag(6)
    private List<String> sensitivePermiss;
    @Tag(7)
    private String privacyJump;
    @Tag(8)
    private List<String> qualityTag;
    @Tag(9)
    private String actionParam;
    @Tag(10)
    private String pkgName;
    @Tag(11)
    private long verCode;
    @Tag(12)
    private String verName;
    @Tag(13)
    private String developer;
    /**
     * grade is a primitive float, so an unset grade reads as 0.0 rather than null.
     */
    @Tag(14)
    private float grade;
    @Tag(15)
    private long verId;
    @Tag(16)
    private long appId;
    @Tag(17)
    private int pageId;

    /**
     * Kept as fields separate from permiss and sensitivePermiss; nothing in this class derives one
     * pair from the other.
     */
    @Tag(18)
    private List<String> newSensitivePermiss;
    @Tag(19)
    private List<String> newPermiss;

    /**
     * A typed String-to-String map kept apart from ext. It has only a plain getter and setter, so
     * no key accessor here writes into it.
     */
    @Tag(99)
    private Map<String, String> stat;


    /**
     * Values here have mixed types: Strings, Lists of Strings and boxed Integers, depending on
     * which key setter wrote them.
     */
    @Tag(100)
    private Map<String, Object> ext;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(long downloadNum) {
        this.downloadNum = downloadNum;
    }

    public List<String> getPermiss() {
        return permiss;
    }

    public void setPermiss(List<String> permiss) {
        this.permiss = permiss;
    }

    public List<String> getSensitivePermiss() {
        return sensitivePermiss;
    }

    public void setSensitivePermiss(List<String> sensitivePermiss) {
        this.sensitivePermiss = sensitivePermiss;
    }

    public String getPrivacyJump() {
        return privacyJump;
    }

    public void setPrivacyJump(String privacyJump) {
        this.privacyJump = privacyJump;
    }

    public List<String> getQualityTag() {
        return qualityTag;
    }

    public void setQualityTag(List<String> qualityTag) {
        this.qualityTag = qualityTag;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public long getVerCode() {
        return verCode;
    }

    public void setVerCode(long verCode) {
        this.verCode = verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public long getVerId() {
        return verId;
    }

    public void setVerId(long verId) {
        this.verId = verId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    /**
     * Returns the live map, so the key getters below see whatever callers put into it, including
     * values of types those getters do not expect.
     */
    public Map<String, Object> getExt() {
        return ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    /**
     * Creates the map lazily on the first key write, so a content object that never sets extra
     * values keeps ext null.
     */
    public void setAdPos(String adPos) {
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("adPos", adPos);
    }

    public String getAdPos() {
        return this.ext != null ? (String)this.ext.get("adPos") : null;
    }


    /**
     * The value is stored under the key adTraceId even though the parameter is named traceId;
     * getAdTraceId reads that same key.
     */
    public void setAdTraceId(String traceId) {
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("adTraceId", traceId);
    }

    public String getAdTraceId() {
        return this.ext != null ? (String)this.ext.get("adTraceId") : null;
    }

    public void setMediumRiskControl(String mediumRiskControl){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("mediumRiskControl", mediumRiskControl);
    }

    public String getMediumRiskControl(){
        return this.ext != null ? (String)this.ext.get("mediumRiskControl") : null;
    }

    public void setHighRiskControl(String highRiskControl){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("highRiskControl", highRiskControl);
    }

    public String getHighRiskControl(){
        return this.ext != null ? (String)this.ext.get("highRiskControl") : null;
    }

    public void setExposeBeginUrls(List<String> exposeBeginUrls){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("exposeBeginUrls", exposeBeginUrls);
    }

    /**
     * The cast to List<String> is unchecked. Generics are erased at runtime, so a list holding
     * other element types passes here and fails only when an element is used as a String.
     */
    public List<String> getExposeBeginUrls(){
        return this.ext != null ? (List<String>)this.ext.get("exposeBeginUrls") : null;
    }

    public void setClickUrls(List<String> clickUrls){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("clickUrls", clickUrls);
    }

    public List<String> getClickUrls(){
        return this.ext != null ? (List<String>)this.ext.get("clickUrls") : null;
    }

    /**
     * Stores the int boxed as an Integer, which getDspSrc reads back unchanged.
     */
    public void setDspSrc(int dspSrc){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("dspSrc", dspSrc);
    }

    /**
     * Resolves the stored value to an int. When ext is null, the fallback is the Integer 0, giving
     * 0. When the key is absent, the value is null, also giving 0. An Integer 7 gives 7. A Double
     * 7.9 gives 7, since intValue truncates toward zero. Any other type, such as a Long or a
     * String, gives 0.
     */
    public int getDspSrc(){
        int dspscr = 0;
        Object obj = this.ext != null ? (Object)this.ext.get("dspSrc") : 0;
        if(obj != null){
            if(obj instanceof Integer){
                dspscr = (Integer) obj;
            }else if(obj instanceof Double){
                dspscr = ((Double)obj).intValue();
            }

        }
        return dspscr;
    }

    public void setAdContent(String adContent){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("adContent", adContent);
    }

    public String getAdContent(){
        return this.ext != null ? (String)this.ext.get("adContent") : null;
    }

    public void setAdId(int adId){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("adId", adId);
    }

    /**
     * Same resolution as getDspSrc, applied to the adId key, so an unset or non-numeric value
     * reads as 0 rather than null.
     */
    public int getAdId(){
        int adId = 0;
        Object obj = this.ext != null ? (Object)this.ext.get("adId") : 0;
        if(obj != null){
            if(obj instanceof Integer){
                adId = (Integer) obj;
            }else if(obj instanceof Double){
                adId = ((Double)obj).intValue();
            }

        }
        return adId;
    }

    public void setAppOnline(String appOnline){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("appOnline", appOnline);
    }

    public String getAppOnline(){
        return this.ext != null ? (String)this.ext.get("appOnline") : null;
    }

    public void setAdChannelId(String adChannelId){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("adChannelId", adChannelId);
    }

    public String getAdChannelId(){
        return this.ext != null ? (String)this.ext.get("adChannelId") : null;
    }

    public void setGuideStyle(String style){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("guideStyle", style);
    }

    public String getGuideStyle(){
        return this.ext != null ? (String)this.ext.get("guideStyle") : null;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public List<String> getNewSensitivePermiss() {
        return newSensitivePermiss;
    }

    public void setNewSensitivePermiss(List<String> newSensitivePermiss) {
        this.newSensitivePermiss = newSensitivePermiss;
    }

    public List<String> getNewPermiss() {
        return newPermiss;
    }

    public void setNewPermiss(List<String> newPermiss) {
        this.newPermiss = newPermiss;
    }

    public void setShowWord(String showWord){
        if(this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put("showWord", showWord);
    }

    public String getShowWord(){
        return this.ext != null ? (String) this.ext.get("showWord") : null;
    }


    /**
     * Prints every tagged field in declaration order, then stat and ext through the maps' own
     * toString, so key-based values such as adPos appear only inside ext=.
     */
    @Override
    public String toString() {
        return "GuideContent{" +
                "appName='" + appName + '\'' +
                ", icon='" + icon + '\'' +
                ", size=" + size +
                ", downloadNum=" + downloadNum +
                ", permiss=" + permiss +
                ", sensitivePermiss=" + sensitivePermiss +
                ", privacyJump='" + privacyJump + '\'' +
                ", qualityTag=" + qualityTag +
                ", actionParam='" + actionParam + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", verCode=" + verCode +
                ", verName='" + verName + '\'' +
                ", developer='" + developer + '\'' +
                ", grade=" + grade +
                ", verId=" + verId +
                ", appId=" + appId +
                ", pageId=" + pageId +
                ", newSensitivePermiss=" + newSensitivePermiss +
                ", newPermiss=" + newPermiss +
                ", stat=" + stat +
                ", ext=" + ext +
                '}';
    }
}
