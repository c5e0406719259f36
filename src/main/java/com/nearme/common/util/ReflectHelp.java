/*
 * Reads fields and calls methods through reflection, searching a class first and then each
 * superclass, so private and inherited members are both found. Missing members end in
 * NoSuchFieldException or NoSuchMethodException, and invoke logs a warning before it throws.
 */
package com.nearme.common.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers; failures are logged and thrown on to the caller.
 */
public class ReflectHelp {

    private static final String TAG = "ReflectHelp";

    /** The value of the field declared by cls (or a superclass of it) on target. */
    public static Object getFieldValue(Class<?> cls, Object target, String fieldName) throws Exception {
        Class<?> current = cls;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                // setAccessible lets private fields be read. The first class up the chain that
                // declares the name wins, so a subclass field hides a superclass field of the same
                // name.
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + fieldName);
    }

    /** Calls target's method (declared by its class or a superclass), accessible or not. */
    public static Object invoke(Object target, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
        Class<?> current = target.getClass();
        Class<?>[] types = paramTypes == null ? new Class<?>[0] : paramTypes;
        while (current != null) {
            try {
                // Parameter types must match the declaration exactly; null types and null args
                // both mean no arguments.
                Method method = current.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                // An exception thrown by the called method reaches the caller wrapped in
                // InvocationTargetException.
                return method.invoke(target, args == null ? new Object[0] : args);
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        Log.w(TAG, "no method " + methodName + " on " + target.getClass().getName());
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
    }
}
