package app.router.util;

/**
 * Keys of the router's registry.
 */
public class KeyConstants {
    /** The key of an implementation registered without a key. */
    public static final String DEFAULT_KEY = "default_service_key";

    /** The key an initializer without a key is looked up under. */
    public static final String DEFAULT_INITIALIZER_KEY = "default_service_initializer_key";

    /**
     * Added to DEFAULT_KEY for the last lookup of CdoRouter.resolveService: a key with no
     * implementation of its own falls back to the default implementation.
     */
    public static final String SUFFIX = "";
}
