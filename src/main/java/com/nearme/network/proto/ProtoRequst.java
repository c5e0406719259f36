/*
 * Typed request that only forwards a URL, and optionally an int method code, to the
 * SerializedRequest constructors.
 */
package com.nearme.network.proto;

import net.rentarex.SerializedRequest;

public class ProtoRequst<T> extends SerializedRequest<T> {

    public ProtoRequst(String url) {
        super(url);
    }

    public ProtoRequst(int method, String url) {
        super(method, url);
    }

}
