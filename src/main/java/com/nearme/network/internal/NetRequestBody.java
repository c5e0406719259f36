package com.nearme.network.internal;

import com.nearme.network.proguard.annotations.DoNotProGuard;

import java.io.IOException;

/**
 * Body of a POST/PUT request.
 */
@DoNotProGuard
public interface NetRequestBody {

    /** MIME type sent as Content-Type; null sends no type */
    String getType();

    /** the bytes to send */
    byte[] getContent();

    long getLength() throws IOException;
}
