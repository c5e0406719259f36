/*
 * Shared name pieces; injectorName is "_Injector" once the class loads.
 */
package app.injector;

public class InjectorNames {
    static private String prefix = "_";
    static public String defaultSuffix = "_default";
    static public final String injectorName = prefix + "Injector";
}
