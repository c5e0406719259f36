/*
 * Holds a page result shaped like PageCache, but its map values are PartResult instead of
 * PartData, plus a free-form context map.
 */
package com.heytap.cdo.osp.domain.page;

import java.io.Serializable;
import java.util.Map;

import jump.JumpTargetBase;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 页面数据缓存
 */
@ToString
@EqualsAndHashCode
public class PageResult implements Serializable {

    /**
     * 页面卡片模板，读写均不保留
     */
    private JumpTargetBase pageCardTemplate;

    /**
     * 页面楼层结果
     */
    @Getter
    @Setter
    private Map<String, PartResult> partOdsMap;

    /**
     * 扩展字段
     */
    @Getter
    @Setter
    private Map<String, Object> context;

    /**
     * The field is never written, so Lombok's toString, equals and hashCode always treat it as
     * null.
     */
    public JumpTargetBase getPageCardTemplate() {
        return null;
    }

    public void setPageCardTemplate(JumpTargetBase pageCardTemplate) {
    }
}
