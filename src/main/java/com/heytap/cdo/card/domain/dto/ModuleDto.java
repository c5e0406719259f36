/*
 * Describes one menu item: its identity, view layers, buttons, pictures, timing flags, advertising
 * payloads and a free-form ext map, with each field numbered for protostuff serialisation. Plain
 * accessors expose the tagged fields. The defaultName, maskColor, MaterialType and style accessors
 * have no fields of their own and read and write entries of ext instead. Those setters create ext
 * on first use, and the getters fall back to a default when ext is missing, so either may be
 * called first.
 */
package com.heytap.cdo.card.domain.dto;

import com.heytap.cdo.common.domain.dto.ad.AdInfoDto;
import com.heytap.cdo.common.domain.dto.ad.ContractAdInfoDto;
import com.heytap.cdo.common.domain.dto.ad.DisplayAdInfoDto;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单项 实体类
 *
 */
public class ModuleDto {

    /**
     * Protostuff identifies fields by these tag numbers in the serialised form, so renumbering or
     * reusing a tag breaks reading data written with the old numbers.
     */
    @Tag(1)
    private int key;

    /**
     * 菜单项名称
     */
    @Tag(2)
    private String name;

    /**
     * 视图层
     */
    @Tag(3)
    private List<ViewLayerDto> viewLayers;

    @Tag(4)
    private List<ButtonDto> buttons;

    @Tag(5)
    private int catPageKey;

    @Tag(6)
    private int type;

    /**
     * 未选中状态菜单项背景图
     */
    @Tag(7)
    private String pic0Url;
    /**
     * 选中状态菜单项背景图
     */
    @Tag(8)
    private String pic1Url;
    /**
     * 限时菜单生效时间
     */
    @Tag(9)
    private long endTime;
    /**
     * 是否支持跳转
     */
    @Tag(10)
    private boolean ifJump = false;
    /**
     * 是否默认选中
     */
    @Tag(11)
    private boolean defaultModule = false;

    @Tag(12)
    private int deliveryKey;

    /**
     * 扩展字段
     */
    @Tag(13)
    private Map<String, Object> ext;

    /**
     * Separate from ext and holds only strings; the ext-backed accessors never touch it.
     */
    @Tag(14)
    private Map<String, String> stat;

    /**
     * 广点通广告相关信息
     */
    @Tag(15)
    private AdInfoDto adInfoDto;
    /**
     * 屏显广告相关信息
     */
    @Tag(16)
    private DisplayAdInfoDto displayAdInfoDto;
    /**
     * 加压广告相关信息
     */
    @Tag(17)
    private ContractAdInfoDto contractAdInfoDto;
    /**
     * 未选中状态图片地址
     */
    @Tag(18)
    private String unSelectedModulePic;
    /**
     * 选中状态图片地址
     */
    @Tag(19)
    private String selectedModulePic;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list reference itself, which is null when never set; the same holds for
     * buttons.
     */
    public List<ViewLayerDto> getViewLayers() {
        return viewLayers;
    }

    public void setViewLayers(List<ViewLayerDto> viewLayers) {
        this.viewLayers = viewLayers;
    }

    public List<ButtonDto> getButtons() {
        return buttons;
    }

    public void setButtons(List<ButtonDto> buttons) {
        this.buttons = buttons;
    }

    public int getCatPageKey() {
        return catPageKey;
    }

    public void setCatPageKey(int catPageKey) {
        this.catPageKey = catPageKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic0Url() {
        return pic0Url;
    }

    public void setPic0Url(String pic0Url) {
        this.pic0Url = pic0Url;
    }

    public String getPic1Url() {
        return pic1Url;
    }

    public void setPic1Url(String pic1Url) {
        this.pic1Url = pic1Url;
    }

    /**
     * Plain long, 0 unless set; unlike CommonCardDto.getEndTime there is no map lookup.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isIfJump() {
        return ifJump;
    }

    public void setIfJump(boolean ifJump) {
        this.ifJump = ifJump;
    }

    public boolean getDefaultModule() {
        return defaultModule;
    }

    public void setDefaultModule(boolean defaultModule) {
        this.defaultModule = defaultModule;
    }


    public int getDeliveryKey() {
        return deliveryKey;
    }

    public void setDeliveryKey(int deliveryKey) {
        this.deliveryKey = deliveryKey;
    }

    /**
     * Returns the live map, so entries put by callers are seen by the ext-backed getters below,
     * and setExt replaces the map that those accessors share.
     */
    public Map<String, Object> getExt() {
        return ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public Map<String, String> getStat() {
        return stat;
    }

    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    public AdInfoDto getAdInfoDto() {
        return adInfoDto;
    }

    public void setAdInfoDto(AdInfoDto adInfoDto) {
        this.adInfoDto = adInfoDto;
    }

    public DisplayAdInfoDto getDisplayAdInfoDto() {
        return displayAdInfoDto;
    }

    public void setDisplayAdInfoDto(DisplayAdInfoDto displayAdInfoDto) {
        this.displayAdInfoDto = displayAdInfoDto;
    }

    public ContractAdInfoDto getContractAdInfoDto() {
        return contractAdInfoDto;
    }

    public void setContractAdInfoDto(ContractAdInfoDto contractAdInfoDto) {
        this.contractAdInfoDto = contractAdInfoDto;
    }

    public String getUnSelectedModulePic() {
        return unSelectedModulePic;
    }

    public void setUnSelectedModulePic(String unSelectedModulePic) {
        this.unSelectedModulePic = unSelectedModulePic;
    }

    public String getSelectedModulePic() {
        return selectedModulePic;
    }

    public void setSelectedModulePic(String selectedModulePic) {
        this.selectedModulePic = selectedModulePic;
    }

    /**
     * Prints every tagged field, including nested lists and maps through their own toString.
     */
    @Override
    public String toString() {
        return "ModuleDto{" +
                "key=" + key +
                ", name='" + name + '\'' +
                ", viewLayers=" + viewLayers +
                ", buttons=" + buttons +
                ", catPageKey=" + catPageKey +
                ", type=" + type +
                ", pic0Url='" + pic0Url + '\'' +
                ", pic1Url='" + pic1Url + '\'' +
                ", endTime=" + endTime +
                ", ifJump=" + ifJump +
                ", defaultModule=" + defaultModule +
                ", deliveryKey=" + deliveryKey +
                ", ext=" + ext +
                ", stat=" + stat +
                ", adInfoDto=" + adInfoDto +
                ", displayAdInfoDto=" + displayAdInfoDto +
                ", contractAdInfoDto=" + contractAdInfoDto +
                ", unSelectedModulePic='" + unSelectedModulePic + '\'' +
                ", selectedModulePic='" + selectedModulePic + '\'' +
                '}';
    }

    /**
     * Returns the empty string only when ext itself is null; with ext present but no defaultName
     * entry it returns null, and a non-String value throws ClassCastException.
     */
    public String getDefaultName(){
        if(ext!=null){
            return (String) ext.get("defaultName");
        }
        return "";
    }

    /**
     * Creates ext lazily so this works on a freshly built object; every ext-backed setter does the
     * same.
     */
    public void setDefaultName(String defaultName){
        if(ext == null){
            ext = new HashMap<>();
        }
        ext.put("defaultName",defaultName);
    }
    /**
     * Same fallback as getDefaultName: the empty string without ext, null without the entry.
     */
    public String getMaskColor(){
        if(ext!=null){
            return (String) ext.get("maskColor");
        }
        return "";
    }

    public void setMaskColor(String maskColor){
        if(ext == null){
            ext = new HashMap<>();
        }
        ext.put("maskColor",maskColor);
    }

    /**
     * Any value that is not an Integer counts as 0: a missing ext, a missing entry, null or a Long
     * 3L all give 0, while Integer 3 gives 3. The key is spelled with a capital M, unlike the
     * other ext keys.
     */
    public int getMaterialType(){
        if(ext==null){
            return 0;
        }
        Object type = ext.get("MaterialType");
        if(type==null){
            return 0;
        }
        if(type instanceof Integer){
            return (int) type;
        }
        return 0;
    }

    /**
     * Passing null stores a null entry, which getMaterialType reads back as 0.
     */
    public void setMaterialType(Integer MaterialType){
        if(ext == null){
            ext = new HashMap<>();
        }
        ext.put("MaterialType",MaterialType);
    }

    /**
     * Uses the lower-case key style and the same rule as getMaterialType, so only a stored Integer
     * is returned and everything else reads as 0.
     */
    public int getStyle() {
        if (ext == null) {
            return 0;
        }
        Object style = ext.get("style");
        if(style==null){
            return 0;
        }
        if(style instanceof Integer){
            return (int) style;
        }
        return 0;
    }

    /**
     * The parameter is boxed, so null may be stored; getStyle then returns 0.
     */
    public void setStyle(Integer style) {
        if(ext == null){
            ext = new HashMap<>();
        }
        ext.put("style",style);
    }
}
