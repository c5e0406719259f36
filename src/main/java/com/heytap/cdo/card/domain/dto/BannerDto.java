/*
 * Carries the images, texts, action, ad and statistics data of one displayed item as a
 * protostuff-tagged object that extends AbstractResourceDto. Most data sits in plain fields with
 * direct getters and setters, but many values live as string entries in the ext map instead. Those
 * are read and written through named accessors that create the map on first write and return null
 * or 0 when the map or the key is missing. The setters for ad id, position, content and the two
 * monitor lists also copy their values into adInfoDto, creating it if needed, so replacing
 * adInfoDto later discards those copies. The display style is kept in the stat map instead of ext.
 */
package com.heytap.cdo.card.domain.dto;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.heytap.cdo.common.domain.dto.AppInheritDto;
import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.heytap.cdo.common.domain.dto.ad.AdInfoDto;
import com.heytap.cdo.common.domain.dto.ad.ContractAdInfoDto;
import com.heytap.cdo.common.domain.dto.ad.DisplayAdInfoDto;
import com.heytap.cdo.common.domain.dto.ad.TransAdInfoDto;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values reached only through ext accessors (activityId, blurImgUrl, hits, mainImage and the
 * others) are not fields, so they are serialized inside ext under their key strings; changing a
 * key in a getter without its paired setter breaks the round trip.
 */
public class BannerDto extends AbstractResourceDto {

    @Tag(1)
    private int id;

    @Tag(2)
    private String image;

    @Tag(3)
    private String actionType;

    @Tag(4)
    private String actionParam;

    @Tag(5)
    private String title;

    @Tag(6)
    private String desc;

    @Tag(7)
    private long time;

    @Tag(8)
    private String superscriptUrl;

    /**
     * Holds statistics entries; setDisplayStyle and getDisplayStyle keep the displayStyle key here
     * rather than in ext.
     */
    @Tag(9)
    private Map<String, String> stat;

    @Tag(10)
    private VideoDto video;

    /**
     * setAdId also copies this into adInfoDto, and setAdPos and setAdContent do the same for the
     * two fields below, so these three fields and adInfoDto agree only while adInfoDto is not
     * replaced afterwards.
     */
    @Tag(11)
    private int adId;

    @Tag(12)
    private String adPos;

    @Tag(13)
    private String adContent;

    /**
     * Backs every ext accessor below with string keys and string values; the numeric accessors
     * store decimal text and parse it back on read.
     */
    @Tag(14)
    private Map<String, String> ext;

    @Tag(15)
    private ResourceDto resourceDto;

    @Tag(16)
    private String downButtonColor;

    @Tag(17)
    private String bgImage;

    @Tag(18)
    private InteractDto interactDto;

    @Tag(19)
    private ColorDto colorDto;

    @Tag(20)
    private int type;

    @Tag(21)
    private ExtImageDto mainImageDto;

    @Tag(22)
    private ExtImageDto textImageDto;

    @Tag(23)
    private List<ElementImageDto> elementImageDtos;

    /**
     * The ad setters (adId, adPos, adContent, click and expose monitor lists) create this on
     * demand, so it can be non-null even when setAdInfoDto was never called.
     */
    @Tag(24)
    private AdInfoDto adInfoDto;

    @Tag(25)
    private DisplayAdInfoDto displayAdInfoDto;

    @Tag(26)
    private int adType;

    @Tag(27)
    private AppInheritDto appInheritDto;

    @Tag(28)
    private String dynamicImage;

    @Tag(29)
    private String stylizeBgPic;

    @Tag(30)
    private String stylizePersonPic;

    @Tag(31)
    private List<String> barrageList;

    @Tag(32)
    private boolean barrageLoop;

    @Tag(33)
    private String backgroundColor;

    @Tag(34)
    private ContractAdInfoDto contractAdInfoDto;

    @Tag(35)
    private TransAdInfoDto distributeAdInfoDto;

    @Tag(36)
    private String subTitle;

    @Tag(37)
    private String label;

    @Tag(38)
    private CommonColorDto commonColorDto;

    @Tag(39)
    private String cardTitle;

    @Tag(40)
    private String dateTime;

    @Tag(41)
    private String hotspotIndex;

    public String getActionParam() {
        return actionParam;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Returns the activityId entry of ext, or null when ext or the entry is absent; the other
     * guarded ext string getters follow the same pattern.
     */
    public String getActivityId() {
        if (ext != null && ext.get("activityId") != null) {
            return ext.get("activityId");
        }
        return null;
    }

    public String getAdContent() {
        return adContent;
    }

    public int getAdId() {
        return adId;
    }

    public AdInfoDto getAdInfoDto() {
        return adInfoDto;
    }

    public String getAdPos() {
        return adPos;
    }

    public int getAdType() {
        return adType;
    }

    public AppInheritDto getAppInheritDto() {
        return appInheritDto;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public List<String> getBarrageList() {
        return barrageList;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getBlurImgUrl() {
        if (ext != null && ext.get("blurImgUrl") != null) {
            return ext.get("blurImgUrl");
        }
        return null;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    /**
     * An empty string counts as absent here: an entry of "" yields null, whereas getActivityId
     * would return such an entry as is.
     */
    public String getClickMonitorList() {
        if (ext != null && ext.get("clickMonitorList") != null
                && ext.get("clickMonitorList").length() > 0) {
            return ext.get("clickMonitorList");
        }
        return null;
    }

    public ColorDto getColorDto() {
        return colorDto;
    }

    public CommonColorDto getCommonColorDto() {
        return commonColorDto;
    }

    public ContractAdInfoDto getContractAdInfoDto() {
        return contractAdInfoDto;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDesc() {
        return desc;
    }

    public DisplayAdInfoDto getDisplayAdInfoDto() {
        return displayAdInfoDto;
    }

    /**
     * Reads from stat, not ext, and returns the empty string rather than null when stat or the
     * entry is missing, so the result is never null.
     */
    public String getDisplayStyle() {
        Map<String, String> stats = getStat();
        if (stats != null && stats.get("displayStyle") != null) {
            return stats.get("displayStyle");
        }
        return "";
    }

    public TransAdInfoDto getDistributeAdInfoDto() {
        return distributeAdInfoDto;
    }

    public String getDownButtonColor() {
        return downButtonColor;
    }

    public String getDynamicImage() {
        return dynamicImage;
    }

    public List<ElementImageDto> getElementImageDtos() {
        return elementImageDtos;
    }

    /**
     * Like getClickMonitorList, treats an empty entry the same as a missing one and returns null.
     */
    public String getExposeMonitorList() {
        if (ext != null && ext.get("exposeMonitorList") != null
                && ext.get("exposeMonitorList").length() > 0) {
            return ext.get("exposeMonitorList");
        }
        return null;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    /**
     * Parses the hits entry as a decimal long, so "42" gives 42; a missing entry gives 0, and text
     * that is not a valid long makes Long.parseLong throw NumberFormatException.
     */
    public Long getHits() {
        if (ext != null && ext.get("hits") != null) {
            return Long.parseLong(ext.get("hits"));
        }
        return 0L;
    }

    public String getHotspotIndex() {
        return hotspotIndex;
    }


    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public InteractDto getInteractDto() {
        return interactDto;
    }

    public String getIntroduceText() {
        if (ext != null && ext.get("introduceText") != null) {
            return ext.get("introduceText");
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns ext.get directly, which already yields null for a missing key, matching the guarded
     * getters.
     */
    public String getMainImage() {
        if (ext != null) {
            return ext.get("mainImage");
        }
        return null;
    }

    public ExtImageDto getMainImageDto() {
        return mainImageDto;
    }

    /**
     * Parses the typeCode entry written by putMeListTypeCode; "3" gives 3, a missing entry gives 0
     * and non-numeric text throws NumberFormatException.
     */
    public int getMeListTypeCode() {
        if (ext != null && ext.get("typeCode") != null) {
            return Integer.parseInt(ext.get("typeCode"));
        }
        return 0;
    }

    public String getMetaType() {
        if (ext != null) {
            return ext.get("metaType");
        }
        return null;
    }

    public String getNewImg() {
        if (ext != null && ext.get("newImg") != null) {
            return ext.get("newImg");
        }
        return null;
    }

    public String getNodeActivityMaterialId() {
        if (ext != null && ext.get("nodeActivityMaterialId") != null) {
            return ext.get("nodeActivityMaterialId");
        }
        return null;
    }

    public String getNodeActivityMaterialSource() {
        if (ext != null && ext.get("nodeActivityMaterialSource") != null) {
            return ext.get("nodeActivityMaterialSource");
        }
        return null;
    }

    public ResourceDto getResourceDto() {
        return resourceDto;
    }

    /**
     * Decodes like getMeListTypeCode: setShowAdIcon(1) stores "1", which reads back as 1, and an
     * absent entry means 0.
     */
    public int getShowAdIcon() {
        if (ext != null && ext.get("showAdIcon") != null) {
            return Integer.parseInt(ext.get("showAdIcon"));
        }
        return 0;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public String getStylizeBgPic() {
        return stylizeBgPic;
    }

    public String getStylizePersonPic() {
        return stylizePersonPic;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSuperscriptUrl() {
        return superscriptUrl;
    }


    public String getTextImage() {
        if (ext != null) {
            return ext.get("textImage");
        }
        return null;
    }

    public ExtImageDto getTextImageDto() {
        return textImageDto;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public VideoDto getVideo() {
        return video;
    }

    public boolean isBarrageLoop() {
        return barrageLoop;
    }

    /**
     * Writes any key into ext, creating the map first; keys used by the named accessors, such as
     * "hits" or "typeCode", are overwritten too and are then read back through those accessors.
     */
    public void putExtData(String key, String value) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put(key, value);
    }

    /**
     * Stores the text under typeCode; getMeListTypeCode later parses it as an int, so the text
     * must be a decimal integer for that read to succeed.
     */
    public void putMeListTypeCode(String typeCode) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("typeCode", String.valueOf(typeCode));
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActivityId(String activityId) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("activityId", activityId);
    }

    /**
     * Sets the field and the same value on adInfoDto, creating an empty AdInfoDto first if none
     * exists; setAdId and setAdPos work the same way.
     */
    public void setAdContent(String adContent) {
        this.adContent = adContent;
        if (adInfoDto == null) {
            adInfoDto = new AdInfoDto();
        }
        adInfoDto.setAdContent(adContent);
    }

    public void setAdId(int adId) {
        this.adId = adId;
        if (adInfoDto == null) {
            adInfoDto = new AdInfoDto();
        }
        adInfoDto.setAdId(adId);
    }

    /**
     * Replaces the instance wholesale: values copied in earlier by setAdId, setAdPos, setAdContent
     * or the monitor-list setters are lost unless the new object already holds them, while calling
     * those setters after this one writes into the given object.
     */
    public void setAdInfoDto(AdInfoDto adInfoDto) {
        this.adInfoDto = adInfoDto;
    }

    public void setAdPos(String adPos) {
        this.adPos = adPos;
        if (adInfoDto == null) {
            adInfoDto = new AdInfoDto();
        }
        adInfoDto.setAdPos(adPos);
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAppInheritDto(AppInheritDto appInheritDto) {
        this.appInheritDto = appInheritDto;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBarrageList(List<String> barrageList) {
        this.barrageList = barrageList;
    }

    public void setBarrageLoop(boolean barrageLoop) {
        this.barrageLoop = barrageLoop;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setBlurImgUrl(String blurImgUrl) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("blurImgUrl", blurImgUrl);
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    /**
     * Keeps the raw text in ext and also sets adInfoDto's click URLs from that text parsed as a
     * JSON array of strings.
     */
    public void setClickMonitorList(String clickMonitorList) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("clickMonitorList", clickMonitorList);
        if (adInfoDto == null) {
            adInfoDto = new AdInfoDto();
        }
        List<String> urls = null;
        try {
            // For example ["u1","u2"] becomes a two-element list; if fastjson throws on malformed
            // text, the exception is dropped and urls stays null.
            urls = JSONObject.parseArray(clickMonitorList, String.class);
        } catch (Exception e) {
            //do nothing
        }
        // Runs even when parsing failed, so adInfoDto's click URLs are then set to null while ext
        // still holds the raw text.
        adInfoDto.setClickUrls(urls);
    }

    public void setColorDto(ColorDto colorDto) {
        this.colorDto = colorDto;
    }

    public void setCommonColorDto(CommonColorDto commonColorDto) {
        this.commonColorDto = commonColorDto;
    }

    public void setContractAdInfoDto(ContractAdInfoDto contractAdInfoDto) {
        this.contractAdInfoDto = contractAdInfoDto;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDisplayAdInfoDto(DisplayAdInfoDto displayAdInfoDto) {
        this.displayAdInfoDto = displayAdInfoDto;
    }

    /**
     * When stat is missing, creates it with Guava's Maps.newHashMap and stores it through setStat
     * before writing the displayStyle key.
     */
    public void setDisplayStyle(String displayStyle) {
        Map<String, String> stats = getStat();
        if (stats == null) {
            stats = Maps.newHashMap();
            setStat(stats);
        }
        stats.put("displayStyle", displayStyle);
    }

    public void setDistributeAdInfoDto(TransAdInfoDto distributeAdInfoDto) {
        this.distributeAdInfoDto = distributeAdInfoDto;
    }

    public void setDownButtonColor(String downButtonColor) {
        this.downButtonColor = downButtonColor;
    }

    public void setDynamicImage(String dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    public void setElementImageDtos(List<ElementImageDto> elementImageDtos) {
        this.elementImageDtos = elementImageDtos;
    }

    /**
     * Mirrors setClickMonitorList for exposure: the raw text goes into ext, and the parsed list,
     * or null on a parse failure, becomes adInfoDto's expose-begin URLs.
     */
    public void setExposeMonitorList(String exposeMonitorList) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("exposeMonitorList", exposeMonitorList);
        if (adInfoDto == null) {
            adInfoDto = new AdInfoDto();
        }
        List<String> urls = null;
        try {
            urls = JSONObject.parseArray(exposeMonitorList, String.class);
        } catch (Exception e) {
            //do nothing
        }
        adInfoDto.setExposeBeginUrls(urls);
    }

    /**
     * Replaces the whole map, so every ext-backed value set earlier (activityId, hits, monitor
     * lists and the rest) becomes whatever the new map holds, while adInfoDto keeps the URL lists
     * parsed before.
     */
    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    /**
     * Stores the number as decimal text, so 42L becomes "42", which getHits parses back.
     */
    public void setHits(Long hits) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("hits", String.valueOf(hits));
    }

    public void setHotspotIndex(String hotspotIndex) {
        this.hotspotIndex = hotspotIndex;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInteractDto(InteractDto interactDto) {
        this.interactDto = interactDto;
    }

    public void setIntroduceText(String introduceText) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("introduceText", introduceText);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMainImage(String mainImage) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("mainImage", mainImage);
    }

    public void setMainImageDto(ExtImageDto mainImageDto) {
        this.mainImageDto = mainImageDto;
    }

    public void setMetaType(String metaType) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("metaType", metaType);
    }

    public void setNewImg(String newImg) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("newImg", newImg);
    }

    public void setNodeActivityMaterialId(String nodeActivityMaterialId) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("nodeActivityMaterialId", nodeActivityMaterialId);
    }

    public void setNodeActivityMaterialSource(String nodeActivityMaterialSource) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("nodeActivityMaterialSource", nodeActivityMaterialSource);
    }

    public void setResourceDto(ResourceDto resourceDto) {
        this.resourceDto = resourceDto;
    }

    public void setShowAdIcon(int showAdIcon) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("showAdIcon", String.valueOf(showAdIcon));
    }

    /**
     * Replacing stat also replaces the displayStyle entry written by setDisplayStyle.
     */
    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public void setStylizeBgPic(String stylizeBgPic) {
        this.stylizeBgPic = stylizeBgPic;
    }

    public void setStylizePersonPic(String stylizePersonPic) {
        this.stylizePersonPic = stylizePersonPic;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSuperscriptUrl(String superscriptUrl) {
        this.superscriptUrl = superscriptUrl;
    }

    public void setTextImage(String textImage) {
        if (null == ext) {
            ext = new HashMap<>();
        }
        ext.put("textImage", textImage);
    }

    public void setTextImageDto(ExtImageDto textImageDto) {
        this.textImageDto = textImageDto;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo(VideoDto video) {
        this.video = video;
    }

    /**
     * Lists all 41 declared fields in tag order; ext-backed values appear only inside the printed
     * ext map, and nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "BannerDto{" + "id=" + id + ", image='" + image + '\'' + ", actionType='" + actionType
                + '\'' + ", actionParam='" + actionParam + '\'' + ", title='" + title + '\''
                + ", desc='" + desc + '\'' + ", time=" + time + ", superscriptUrl='" + superscriptUrl
                + '\'' + ", stat=" + stat + ", video=" + video + ", adId=" + adId + ", adPos='"
                + adPos + '\'' + ", adContent='" + adContent + '\'' + ", ext=" + ext
                + ", resourceDto=" + resourceDto + ", downButtonColor='" + downButtonColor + '\''
                + ", bgImage='" + bgImage + '\'' + ", interactDto=" + interactDto + ", colorDto="
                + colorDto + ", type=" + type + ", mainImageDto=" + mainImageDto + ", textImageDto="
                + textImageDto + ", elementImageDtos=" + elementImageDtos + ", adInfoDto="
                + adInfoDto + ", displayAdInfoDto=" + displayAdInfoDto + ", adType=" + adType
                + ", appInheritDto=" + appInheritDto + ", dynamicImage='" + dynamicImage + '\''
                + ", stylizeBgPic='" + stylizeBgPic + '\'' + ", stylizePersonPic='"
                + stylizePersonPic + '\'' + ", barrageList=" + barrageList + ", barrageLoop="
                + barrageLoop + ", backgroundColor='" + backgroundColor + '\''
                + ", contractAdInfoDto=" + contractAdInfoDto + ", distributeAdInfoDto="
                + distributeAdInfoDto + ", subTitle='" + subTitle + '\'' + ", label='" + label + '\''
                + ", commonColorDto=" + commonColorDto + ", cardTitle='" + cardTitle + '\''
                + ", dateTime='" + dateTime + '\'' + ", hotspotIndex='" + hotspotIndex + '\'' + '}';
    }
}
