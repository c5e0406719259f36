/*
 * Reflection helpers that catch failures and return null, logging the message only when logEnabled
 * is true. findMethod searches a class's declared methods, then its public ones, then its
 * superclasses in turn. The three invoke helpers use findMethod and force accessibility before
 * calling. getFieldValue walks up the class hierarchy for a declared field, and newInstance can
 * call non-public constructors.
 */
package com.nearme.network.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelp {
    private static String logTag = "ReflectHelp";
    /**
     * Public switch checked in the catch blocks; it is off by default, so failures stay silent.
     */
    public static boolean logEnabled = false;

    /**
     * Returns null instead of throwing when the class cannot be loaded; Class.forName also runs
     * the class's static initializer.
     */
    public static Class loadClass(String className) {

        Class cls = null;

        try {
            cls = Class.forName(className);
        } catch (Throwable e) {
            if (logEnabled) {
                Log.w(logTag, "reflect:" + e.getMessage());
            }
        }

        return cls;
    }

    /**
     * Returns null both when no class up to Object declares the field and when its value is null.
     * The target must not be null, because getClass is called outside the try.
     */
    public static Object getFieldValue(Object target, String fieldName) {

        Object value = null;
        Field field = null;
        Class cls = target.getClass();

        // getDeclaredField either returns a field or throws, so stepping up happens in the catch.
        // For example, a field declared on the parent costs one failed lookup on the child and is
        // then read from the parent.
        while (field == null) {
            try {
                field = cls.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    value = field.get(target);
                } else {
                    cls = cls.getSuperclass();
                }

                if (cls == null) {
                    break;
                }
            } catch (Throwable e) {
                try {
                    cls = cls.getSuperclass();
                } catch (Throwable ignored) {
                }

                if (logEnabled) {
                    Log.w(logTag, "reflect:" + e.getMessage());
                }

                // stop once the whole class hierarchy has been searched
                if (cls == null) {
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Tries declared methods of any access, then public methods including inherited ones, then
     * recurses on the superclass. Parameter types must match exactly. For example, a protected
     * method declared on a parent is missed by both lookups on the child and is found one level
     * up.
     */
    public static Method findMethod(Class<?> targetClass, String methodName, Class<?>[] parameterTypes) {
        if (targetClass == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            Method method = targetClass.getDeclaredMethod(methodName, parameterTypes);
            return method;
        } catch (Exception e) {
        }
        try {
            Method method = targetClass.getMethod(methodName, parameterTypes);
            return method;
        } catch (Exception e) {
        }
        if (targetClass.getSuperclass() != null) {
            Method method = findMethod(targetClass.getSuperclass(), methodName, parameterTypes);
            return method;
        }
        return null;
    }
    
    /**
     * getDeclaredConstructor needs the exact parameter types and can reach private constructors;
     * any failure yields null.
     */
    public static Object newInstance(String className, Class<?>[] paramTypes, Object[] args) {

        Object instance = null;

        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            instance = constructor.newInstance(args);
        } catch (Throwable e) {
            if (logEnabled) {
                Log.w(logTag, "reflect:" + e.getMessage());
            }
        }

        return instance;
    }

    /**
     * Looks the method up from the target's runtime class. A missing method, a failed lookup or a
     * method that throws all return null, just as a void method does.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] paramTypes, Object[] args) {
        if (target != null && !TextUtils.isEmpty(methodName)) {
            Class cls = target.getClass();

            try {
                Method method = findMethod(cls, methodName, paramTypes);
                if (method != null) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            } catch (Throwable e) {
                if (logEnabled) {
                    Log.w(logTag, "reflect:" + e.getMessage());
                }
            }
        }

        return null;
    }

    public static Object invokeSuperMethod(Object target, String methodName, Class<?>[] paramTypes, Object[] args) {

        if (target != null && !TextUtils.isEmpty(methodName)) {
            Class cls = target.getClass();
            Method method = null;

            // findMethod already searches superclasses, so a null at the first level stays null
            // going up, and the loop returns null once getSuperclass gives null. If the call
            // itself throws, method is already set, so the loop ends and null is returned.
            while (method == null) {

                try {
                    method = findMethod(cls, methodName, paramTypes);
                    if (method != null) {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    }

                    cls = cls.getSuperclass();
                    if (cls == null) {
                        return null;
                    }
                } catch (Throwable e) {
                    try {
                        cls = cls.getSuperclass();
                    } catch (Throwable ignored) {
                    }

                    if (logEnabled) {
                        Log.w(logTag, "reflect:" + e.getMessage());
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Invokes with a null receiver, so only static methods succeed. An instance method, a missing
     * method or a throwing call all yield null.
     */
    public static Object invokeStaticMethod(Class<?> targetClass, String methodName, Class<?>[] paramTypes, Object[] args) {
        if (targetClass != null && ! TextUtils.isEmpty(methodName)) {
            try {
                Method m = findMethod(targetClass, methodName, paramTypes);
                if (m != null) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            } catch (Throwable th) {
                if (logEnabled) {
                    Log.w(logTag, "reflect:" + th.getMessage());
                }
            }
            return null;
        }
        return null;
    }
}
