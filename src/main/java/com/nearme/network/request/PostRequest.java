package com.nearme.network.request;

import com.nearme.network.internal.NetRequestBody;
import com.nearme.network.proguard.annotations.DoNotProGuard;

/**
 * A request sent as POST with the body {@link #getRequestBody()}; never answered from the cache.
 */
@DoNotProGuard
public abstract class PostRequest extends IRequest {

    public abstract NetRequestBody getRequestBody();
}
