/*
 * Interceptor that hands an address read from the chain to IPCacheUtil.cacheAddress, then proceeds
 * with the request.
 */
package app.netcache;

import com.nearme.network.ipcache.IPCacheUtil;
import com.nearme.okhttp3.Interceptor;
import com.nearme.okhttp3.Response;

import java.io.IOException;

public class IpCacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Any exception while reading or caching the address is printed and swallowed, so the
        // request still goes through.
        try {
            IPCacheUtil.cacheAddress(chain.b().b().d().getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chain.proceed(chain.a());
    }
}
