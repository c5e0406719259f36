/*
 * Holds the experiment gray-release setup for one function: its id, layer, name and a map of
 * per-group configs keyed by int. The accessors assign and return fields as they are, with no
 * checks.
 */
package com.heytap.cdo.security.domain.expgray;

import java.util.Map;

public class ExpGrayConfig {
    private int id;
    private int layerId;
    private String functionName;
    /**
     * Package-private, unlike the other fields, so code in the same package can read or replace it
     * without the accessors. The class does not tie the int key to the entry's groupId or grayId.
     */
    Map<Integer, ExpGrayGroupConfig> groupConfigMap;

    public String getFunctionName() {
        return functionName;
    }

    public Map<Integer, ExpGrayGroupConfig> getGroupConfigMap() {
        return groupConfigMap;
    }

    public int getId() {
        return id;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setGroupConfigMap(Map<Integer, ExpGrayGroupConfig> groupConfigMap) {
        this.groupConfigMap = groupConfigMap;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    @Override
    public String toString() {
        return "ExpGrayConfig{" +
            "id=" + id +
            ", layerId=" + layerId +
            ", functionName='" + functionName + '\'' +
            ", groupConfigMap=" + groupConfigMap +
            '}';
    }
}
