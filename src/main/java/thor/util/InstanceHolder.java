/*
 * Holds one shared Serializer; getInstance returns null until setInstance is called.
 */
package thor.util;

import app.serial.Serializer;

public class InstanceHolder {
    private static Serializer instance;

    public static Serializer getInstance() {
        return instance;
    }

    public static void setInstance(Serializer instance1) {
        instance = instance1;
    }
}
