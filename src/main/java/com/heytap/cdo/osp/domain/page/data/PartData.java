package com.heytap.cdo.osp.domain.page.data;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 楼层详细卡信息
 */
@ToString
@EqualsAndHashCode
public class PartData<T> implements Serializable {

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
     * 楼层详细内容列表
     */
    @Getter
    @Setter
    private List<T> itemList = new ArrayList<>();


    /**
     * 其他信息
     */
    @Getter
    @Setter
    private List<Object> itemDetailList = Lists.newArrayList();


}
