// Stand-in for the maker's relocated OkHttp 3 fork (com.nearme.okhttp3): s_2 is its Interceptor.
// Here it is public OkHttp's own interceptor, so an s_2 runs in a real okhttp3.OkHttpClient.
package com.nearme.okhttp3;

public interface s_2 extends okhttp3.Interceptor {
}
