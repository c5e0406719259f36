/*
 * Adds no members to CdoRouter, and its private constructor stops other classes from creating an
 * instance.
 */
package router;

import app.router.CdoRouter;

/**
 * CdoRouter under the name some callers use.
 */
public final class ServiceRouter extends CdoRouter {
    private ServiceRouter() {
    }
}
