/*
 * Wraps a list of GiftInfo entries with a result code and message kept as strings; the code is not
 * parsed, and nothing here checks it against whether the data list is present.
 */
package com.heytap.cdo.security.domain.gameunion;

import java.util.List;

/**
 * 应用礼包信息列表返回体
 */

public class AppGiftResult {

    private String resultCode;

    private String resultMsg;

    /**
     * Null until setData is called; the setter keeps the caller's list reference, so later changes
     * to that list show through getData.
     */
    private List<GiftInfo> data;

    public List<GiftInfo> getData() {
        return data;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setData(List<GiftInfo> data) {
        this.data = data;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public String toString() {
        return "AppGiftResult{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", data=" + data +
                '}';
    }
}
