/*
 * Wraps a single AppEvaInfo with a string result code and message, the single-object counterpart
 * of AppGiftResult; all three fields are plain get/set properties with no validation.
 */
package com.heytap.cdo.security.domain.gameunion;

/**
 * 游联应用测评信息返回体
 */

public class GameUnionResult {
    private String resultCode;

    private String resultMsg;

    /**
     * Stays null until setData is called, so a caller reading getData().getSdkStatus() must check
     * for null first.
     */
    private AppEvaInfo data;

    public AppEvaInfo getData() {
        return data;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setData(AppEvaInfo data) {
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
        return "GameUnionResult{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", data=" + data +
                '}';
    }
}
