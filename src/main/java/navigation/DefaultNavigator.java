/*
 * Builds service instances by reflection through a single shared instance, calling the class's
 * no-argument constructor even when it is private.
 */
package navigation;

import java.lang.reflect.Constructor;

/**
 * Makes an instance through the implementation's argument-less constructor.
 */
public class DefaultNavigator implements Navigator {

    public static final DefaultNavigator INSTANCE = new DefaultNavigator();

    private DefaultNavigator() {
    }

    @Override
    public <T> T create(Class<T> implClass) throws Exception {
        Constructor<T> constructor = implClass.getDeclaredConstructor();
        // setAccessible lets a private or package-private constructor be used. A class without a
        // no-argument constructor makes getDeclaredConstructor throw NoSuchMethodException, which
        // reaches the caller.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
