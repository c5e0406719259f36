/*
 * A Serializable message for the plugin IPC link made of an int request code taken from the CODE_*
 * constants, a sequence number and an opaque byte payload. The constants are plain wire values, so
 * sender and receiver must share the same numbering; renumbering one silently sends a request to a
 * different processor.
 */
package com.heytap.cdotech.ipc.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * One request over the plugin IPC link (IpcClient -> BackgroundService/RheaService): the request
 * code picks the processor (RequestHandlerFactory), params is the serialized request bean
 * (ObjectSerializer), seq ties the reply (ApiResult with the same seq) to the caller's callback.
 */
public class ApiRequest implements Serializable {

    /** Registers the plugin (InitBean). */
    public static final int CODE_INIT = 0;
    /** Answered by no processor. */
    public static final int CODE_NO_OP = 1;
    public static final int CODE_RELEASE = 2;
    public static final int CODE_PLUGIN_CLOSE = 3;
    public static final int CODE_PLUGIN_RESET = 4;
    /** Rewrites a url through the plugin (UrlWriteBean). */
    public static final int CODE_URL_REWRITE = 5;
    public static final int CODE_VERSION = 6;
    /** Resolves a url (GetInfoBean). */
    public static final int CODE_GET_INFO = 7;
    /** Pings a url (StopTaskBean). */
    public static final int CODE_STOP_TASK = 8;
    public static final int CODE_PLUGIN_DESTROY = 9;
    public static final int CODE_PLUGIN_FLAG = 10;
    public static final int CODE_IP_LIST = 11;
    public static final int CODE_ADD_MD5 = 12;
    /** Sent by PluginIpcClient.queryPlugin; the service has no processor for it. */
    public static final int CODE_QUERY = 13;
    /** Starts the plugin's channel for a device (LaunchServerBean). */
    public static final int CODE_LAUNCH_SERVER = 14;

    /**
     * One of the CODE_* values; it selects the processor on the receiving side.
     */
    public int requestCode;
    /**
     * Echoed in the ApiResult so the reply can be matched to its caller, so two requests in flight
     * at once need distinct values.
     */
    public long seq;
    /**
     * May be null; toString reports a null payload as 0 bytes.
     */
    public byte[] params;

    @NonNull
    @Override
    public String toString() {
        // Prints only the payload length, never its bytes, so large payloads keep the log line
        // short.
        return "ApiRequest{requestCode=" + requestCode + ", seq=" + seq
                + ", params=" + (params == null ? 0 : params.length) + " bytes}";
    }
}
