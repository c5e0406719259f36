package com.platform.usercenter.account.ams.apis.beans;

/**
 * Stand-in for the account SDK's call result: a code, a message and the data on success.
 */
public class AcApiResponse<T> {
    public static final int CODE_SUCCESS = 0;

    private final int code;
    private final String msg;
    private final T data;

    public AcApiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS && data != null;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
