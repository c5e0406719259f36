/*
 * Holds one NetworkService, a ProtostuffSerializer created when the class loads, and getService
 * returns it. The field is public, static and not final, so any code can replace it for all
 * callers.
 */
package app.services;

import app.serialization.ProtostuffSerializer;
import app.serial2.NetworkService;

public class ServiceLocator {

    public static NetworkService service =  new ProtostuffSerializer();

    public static NetworkService getService() {
        return service;
    }
}
