/*
 * Deprecated callback with the same success and failure methods as ResultCallback, marked
 * DoNotProGuard.
 */
package network;

import com.nearme.network.proguard.annotations.DoNotProGuard;

@Deprecated
@DoNotProGuard
public interface LegacyResultCallback<T> {

    void onSuccess(int type, int id, int code, T result);

    void onFailure(int type, int id, int code, Object error);
}
