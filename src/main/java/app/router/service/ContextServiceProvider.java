/*
 * Creates router implementations and passes the Context to a constructor that takes one. Without a
 * (Context) constructor, creation falls back to the default navigator.
 */
package app.router.service;

import android.content.Context;

import java.lang.reflect.Constructor;

import navigation.DefaultNavigator;

/**
 * Makes an instance through the implementation's (Context) constructor when it has one, else
 * through its argument-less constructor.
 */
public class ContextServiceProvider implements ServiceProvider {

    private final Context context;

    public ContextServiceProvider(Context context) {
        this.context = context;
    }

    @Override
    public <T> T create(Class<T> implClass) throws Exception {
        Constructor<T> constructor;
        try {
            constructor = implClass.getDeclaredConstructor(Context.class);
        } catch (NoSuchMethodException e) {
            return DefaultNavigator.INSTANCE.create(implClass);
        }
        // getDeclaredConstructor also finds non-public constructors, so access is opened before
        // the call.
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }
}
