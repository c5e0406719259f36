/*
 * One-method interface, generic in the type of the service it receives.
 */
package app.router.util;

/**
 * Run once on a service right after the router has created it (see CdoRouter.resolveService).
 */
public interface InitCallback<T> {
    void a(T service);
}
