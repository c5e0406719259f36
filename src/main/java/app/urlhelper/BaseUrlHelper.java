package app.urlhelper;

/**
 * Base of the app's URL helpers (see app.imageloader.ImageUrls): each subclass adds its own static
 * URL builders.
 */
public class BaseUrlHelper {
}
