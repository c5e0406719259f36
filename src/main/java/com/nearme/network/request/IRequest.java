package com.nearme.network.request;

import com.nearme.network.proguard.annotations.DoNotProGuard;

/**
 * What a caller asks the engine for: the url and the class the response is parsed into. The
 * engine turns it into a request ({@link GetRequest}: fields as query, {@link PostRequest}: a
 * body).
 */
@DoNotProGuard
public abstract class IRequest {

    public abstract String getUrl();

    /** class of the result; it needs a no-argument constructor */
    public abstract Class<?> getResultDtoClass();
}
