/*
 * Turns a request object into a fixed request body by serializing it once in the constructor
 * through AppEnv's serializer; the getters then return those bytes and their length.
 */
package com.nearme.network.proto;

import com.nearme.network.cache.ContentType;
import com.nearme.network.internal.NetRequestBody;

import java.io.IOException;

import env.AppEnv;

public class ProtoBody implements NetRequestBody {
    private byte[] bytes;

    public <T> ProtoBody(T req) {
        this.bytes = AppEnv.getSerializer().serialize(req);
    }

    @Override
    public byte[] getContent() {
        return this.bytes;
    }

    @Override
    public long getLength() throws IOException {
        return (long) this.bytes.length;
    }

    @Override
    public String getType() {
        // Reads the static ContentType.contentType at each call, so a later
        // NetAppUtil.setContentType also changes the type reported by bodies built earlier.
        return ContentType.contentType;
    }
}
