/*
 * Holds a cached page as two Lombok-accessed maps: one of string keys to PartData and one
 * free-form context map. The card-template field is never assigned, so its accessors neither keep
 * nor return anything.
 */
package com.heytap.cdo.osp.domain.page;

import com.heytap.cdo.osp.domain.page.data.PartData;

import java.io.Serializable;
import java.util.Map;

import jump.JumpTargetBase;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 页面缓存
 */
@ToString
@EqualsAndHashCode
public class PageCache implements Serializable {

    /**
     * 页面卡片模板，读写均不保留
     */
    private JumpTargetBase pageCardTemplate;

    /**
     * 页面楼层信息
     */
    @Getter
    @Setter
    private Map<String, PartData> partOdsMap;

    /**
     * 页面扩的信息
     */
    @Getter
    @Setter
    private Map<String, Object> context;

    /**
     * The field is never written, so toString, equals, hashCode and serialization always see it as
     * null.
     */
    public JumpTargetBase getPageCardTemplate() {
        return null;
    }

    public void setPageCardTemplate(JumpTargetBase pageCardTemplate) {
    }
}
