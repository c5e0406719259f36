package f5;

import app.router.util.InitCallback;

/**
 * A service initializer: classes annotated with @ServiceInitializer implement it; the router runs
 * a(service) on the service it creates.
 */
public interface b_2<T> extends InitCallback<T> {
}
