package navigation;

import app.router.service.ServiceProvider;

/**
 * The router's default way of making service instances.
 */
public interface Navigator extends ServiceProvider {
}
