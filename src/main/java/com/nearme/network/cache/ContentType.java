package com.nearme.network.cache;

/**
 * MIME types of request and response bodies. contentType is the type of serialized request bodies
 * and is replaced through NetAppUtil.setContentType.
 */
public class ContentType {
    public static final String PROTOSTUFF = "application/x2-protostuff; charset=UTF-8";

    /** Accept header sent by serialized requests. */
    public static final String ACCEPT = PROTOSTUFF;

    public static String contentType = PROTOSTUFF;
}
