/*
 * Serializable reply that carries its ApiRequest's code and seq unchanged and adds the processor's
 * result code and payload.
 */
package com.heytap.cdotech.ipc.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The reply to one ApiRequest: the request's code and seq, the processor's result code and the
 * serialized Result*Bean in params.
 */
public class ApiResult implements Serializable {
    public int requestCode;
    public long seq;
    public int resultCode;
    public byte[] params;

    @NonNull
    @Override
    public String toString() {
        // A null payload prints as 0 bytes, as in ApiRequest.toString.
        return "ApiResult{requestCode=" + requestCode + ", seq=" + seq + ", resultCode=" + resultCode
                + ", params=" + (params == null ? 0 : params.length) + " bytes}";
    }
}
