/*
 * Request a device sends to the security server, naming the experiment functions it wants config
 * for and its current permission package version. The protostuff tags 1 and 2 fix each field's
 * wire number.
 */
package com.heytap.cdo.security.domain.expgray;

import io.protostuff.Tag;

import java.util.List;

/**
 * 从终端发送到安全服务器的查询请求
 */
public class ConfigReqDto {
    /**
     * 实验功能名称列表
     */
    @Tag(1)
    private List<String> expFunctionNames;
    /**
     * 当前权限版本包版本号
     */
    @Tag(2)
    private int permissionVersion;

    /**
     * Null unless set, and the list reference is shared with callers rather than copied.
     */
    public List<String> getExpFunctionNames() {
        return expFunctionNames;
    }

    /**
     * Defaults to 0 when the sender never set it.
     */
    public int getPermissionVersion() {
        return permissionVersion;
    }

    public void setExpFunctionNames(List<String> expFunctionNames) {
        this.expFunctionNames = expFunctionNames;
    }

    public void setPermissionVersion(int permissionVersion) {
        this.permissionVersion = permissionVersion;
    }

    @Override
    public String toString() {
        return "ConfigReqDto{" +
            "expFunctionNames=" + expFunctionNames +
            ", permissionVersion=" + permissionVersion +
            '}';
    }
}
