package com.heytap.cdo.osp.domain.page;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 楼层缓存
 */
@ToString
@EqualsAndHashCode
public class PartResult implements Serializable {

    /**
     * 楼层ID
     */
    @Getter
    @Setter
    private long id;

    /**
     * 楼层类型
     */
    @Getter
    @Setter
    private String type;

    /**
     * 楼层版本号
     */
    @Getter
    @Setter
    private long version;

    /**
     * 标准字段
     */
    @Getter
    @Setter
    private Map<String, Object> metaMap;

    /**
     * 额外信息
     */
    @Getter
    @Setter
    private List<Object> itemDetailList = Lists.newArrayList();
}
