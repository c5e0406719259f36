/*
 * matches on the result data chooses between preprocess and onSuccess or transform and onFinish in
 * NetworkTransaction, and getResultClass gives the JSON target type.
 */
package com.oplus.appdetail.common.loader.network;

import app.filter.ItemMatcher;

public interface RequestLoader<T> extends ItemMatcher<NetworkRequest2, NetworkResponse2<T>, T> {
    /**
     * 返回预期的结果{@link Class}
     */
    Class<T> getResultClass();
}
