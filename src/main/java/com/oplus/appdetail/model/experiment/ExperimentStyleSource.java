package com.oplus.appdetail.model.experiment;

/**
 * Description: 实验UI版本样式提供者
 */
public interface ExperimentStyleSource {

    /**
     * 提供者的key
     */
    String getName();
}
