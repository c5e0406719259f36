/*
 * Tests one item of type T and can be registered as a lifecycle observer.
 */
package app.filter;

import androidx.lifecycle.LifecycleObserver;

public interface ItemMatcher<Request, Response, T> extends LifecycleObserver {

    boolean matches(T t);
}
