package com.heytap.cdo.security.domain.internal;

/**
 * Audit record for one package: identity (name, signature, hash, version) plus the two audit
 * results, whitelist hit and shelf status. Every int here is 0 until set.
 */
public class GameNewModePkgDto {
    /**
     * 主键id
     */
    private int id;

    /**
     * 包名
     */
    private String pkgName;

    /**
     * app名称
     */
    private String appName;
    /**
     * 签名
     */
    private String pkgSign;
    /**
     * 签名hash
     */
    private String signHash;
    /**
     * 初审结果
     */
    private int audit;
    /**
     * 人工复审结果
     */
    private int artificialAudit;


    /**
     * 驳回原因
     */
    private String rejectReason;
    /**
     * 描述
     */
    private String desc;
    /**
     * 是否手动将软件设为预审核
     */
    private int preReview;
    /**
     * 是否命中白名单 预审：0请审核 1未命中 2已命中
     */
    private int isHitWhite;
    /**
     * 版本号
     */
    private long versionCode;
    /**
     * 上下架的软件状态  2：上架 1：待上架 0:下架
     */
    private int status;

    /**
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * 设置id
     *
     * @param id id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return pkgName
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * 设置pkgName
     *
     * @param pkgName pkgName
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * @return appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 设置appName
     *
     * @param appName appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @return pkgSign
     */
    public String getPkgSign() {
        return pkgSign;
    }

    /**
     * 设置pkgSign
     *
     * @param pkgSign pkgSign
     */
    public void setPkgSign(String pkgSign) {
        this.pkgSign = pkgSign;
    }

    /**
     * @return signHash
     */
    public String getSignHash() {
        // Stored apart from pkgSign. Nothing here derives one from the other, so both must be set
        // for them to agree.
        return signHash;
    }

    /**
     * 设置signHash
     *
     * @param signHash signHash
     */
    public void setSignHash(String signHash) {
        this.signHash = signHash;
    }

    /**
     * @return audit
     */
    public int getAudit() {
        return audit;
    }

    /**
     * 设置audit
     *
     * @param audit audit
     */
    public void setAudit(int audit) {
        this.audit = audit;
    }

    /**
     * @return artificialAudit
     */
    public int getArtificialAudit() {
        // The manual review result is kept apart from the first audit, and neither setter changes
        // the other.
        return artificialAudit;
    }

    /**
     * 设置artificialAudit
     *
     * @param artificialAudit artificialAudit
     */
    public void setArtificialAudit(int artificialAudit) {
        this.artificialAudit = artificialAudit;
    }

    /**
     * @return rejectReason
     */
    public String getRejectReason() {
        // Null until set.
        return rejectReason;
    }

    /**
     * 设置rejectReason
     *
     * @param rejectReason rejectReason
     */
    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    /**
     * @return desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 设置desc
     *
     * @param desc desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * @return preReview
     */
    public int getPreReview() {
        // An int flag that reads 0 until set.
        return preReview;
    }

    /**
     * 设置preReview
     *
     * @param preReview preReview
     */
    public void setPreReview(int preReview) {
        this.preReview = preReview;
    }

    /**
     * @return isHitWhite
     */
    public int getIsHitWhite() {
        // 0 is the please-review value from the field comment, and it is also what an object never
        // given a value returns.
        return isHitWhite;
    }

    /**
     * 设置isHitWhite
     *
     * @param isHitWhite isHitWhite
     */
    public void setIsHitWhite(int isHitWhite) {
        this.isHitWhite = isHitWhite;
    }

    /**
     * @return versionCode
     */
    public long getVersionCode() {
        // Held as a long, matching the Long version codes in GameNewModeWhiteDto, so values pass
        // between them without narrowing.
        return versionCode;
    }

    /**
     * 设置versionCode
     *
     * @param versionCode versionCode
     */
    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * @return status
     */
    public int getStatus() {
        // The values are 2 on shelf, 1 waiting and 0 off shelf. An unset int is 0, so a fresh
        // object reads as off shelf.
        return status;
    }

    /**
     * 设置status
     *
     * @param status status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints every field, including the full signature and its hash.
        return "GameNewModePkgDto{" +
                "id=" + id +
                ", pkgName='" + pkgName + '\'' +
                ", appName='" + appName + '\'' +
                ", pkgSign='" + pkgSign + '\'' +
                ", signHash='" + signHash + '\'' +
                ", audit=" + audit +
                ", artificialAudit=" + artificialAudit +
                ", rejectReason='" + rejectReason + '\'' +
                ", desc='" + desc + '\'' +
                ", preReview=" + preReview +
                ", isHitWhite=" + isHitWhite +
                ", versionCode=" + versionCode +
                ", status=" + status +
                '}';
    }
}
