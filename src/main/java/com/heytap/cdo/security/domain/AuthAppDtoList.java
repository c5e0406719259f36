/*
 * Wraps a list of AuthAppDto entries as a protostuff message whose only field is tag 1, with a
 * toString for logging.
 */
package com.heytap.cdo.security.domain;

import io.protostuff.Tag;

import java.util.List;

/**
 * 授权信息列表
 */
public class AuthAppDtoList {
    /**
     * Package-private, so classes in this package can read it without the getter; it is null until
     * set.
     */
    @Tag(1)
    List<AuthAppDto> authAppDtoList;

    public List<AuthAppDto> getAuthAppDtoList() {
        return authAppDtoList;
    }

    public void setAuthAppDtoList(List<AuthAppDto> authAppDtoList) {
        this.authAppDtoList = authAppDtoList;
    }

    @Override
    public String toString() {
        return "AuthAppDtoList{" +
                "authAppDtoList=" + authAppDtoList +
                '}';
    }
}
