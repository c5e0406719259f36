/*
 * Reports either a typed result or an error object, each alongside the same type, id and code
 * integers.
 */
package network;

import com.nearme.network.proguard.annotations.DoNotProGuard;

@DoNotProGuard
public interface ResultCallback<T> {

    void onSuccess(int type, int id, int code, T result);

    void onFailure(int type, int id, int code, Object error);
}
