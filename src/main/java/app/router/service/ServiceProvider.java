package app.router.service;

/**
 * Makes an instance of an implementation class for the router.
 */
public interface ServiceProvider {
    <T> T create(Class<T> implClass) throws Exception;
}
