/*
 * Contract for components that may intercept a back press, answering with a boolean from
 * interceptBackPress.
 */
package com.oplus.appdetail.base.activity;

/**
 * @desc：用来拦截返回键的接口
 */
public interface BackPressInterceptor {

    public abstract boolean interceptBackPress();

}
