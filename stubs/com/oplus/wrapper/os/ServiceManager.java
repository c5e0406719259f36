// Stand-in for the maker's framework wrapper of the platform's service registry: looks a system
// service binder up by name; the host registers the services it offers with addService.
package com.oplus.wrapper.os;

import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final ConcurrentHashMap<String, IBinder> SERVICES = new ConcurrentHashMap<>();

    /**
     * Only binders put in through addService are found, and any other name gives null in this
     * stub, unlike the platform's service registry, which also returns the system's own services.
     */
    public static IBinder getService(String name) {
        return SERVICES.get(name);
    }

    public static void addService(String name, IBinder service) {
        SERVICES.put(name, service);
    }
}
