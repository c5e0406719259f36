/*
 * Reflection helpers that load classes, find fields and methods through the class hierarchy, and
 * read static fields or call static methods. Failures come back as null or a caller-supplied
 * default. Member lookups try declared members first, then public ones, then recurse into the
 * superclass. Errors are logged as warnings only while debugEnabled is set.
 */
package app.biometric;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper {
    /**
     * Off by default, which keeps logError silent.
     */
    public static boolean debugEnabled = false;

    private static String logTag = "ReflectHelp";

    /**
     * Catching Throwable also covers linkage and initialization errors, not just
     * ClassNotFoundException; all of them yield null.
     */
    public static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Throwable e) {
            logError(e);
        }
        return clazz;
    }

    public static Field findField(Class clazz, String name) {
        if (clazz == null || TextUtils.isEmpty(name)) {
            return null;
        }
        Field field;
        try {
            // getDeclaredField sees any access level but only on this class; getField adds public
            // inherited fields, including interface constants.
            field = clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            try {
                field = clazz.getField(name);
            } catch (NoSuchFieldException e1) {
                // Recursion stops at a class with no superclass, such as Object or an interface,
                // and returns null.
                if (clazz.getSuperclass() == null) {
                    return null;
                }
                field = findField(clazz.getSuperclass(), name);
            }
        }
        return field;
    }

    /**
     * Reflection treats null paramTypes as an empty list, so null finds the no-argument overload;
     * matching uses exact parameter types.
     */
    public static Method findMethod(Class clazz, String name, Class[] paramTypes) {
        if (clazz == null || TextUtils.isEmpty(name)) {
            return null;
        }
        Method method;
        try {
            method = clazz.getDeclaredMethod(name, paramTypes);
        } catch (Exception e) {
            try {
                method = clazz.getMethod(name, paramTypes);
            } catch (Exception e1) {
                if (clazz.getSuperclass() == null) {
                    return null;
                }
                method = findMethod(clazz.getSuperclass(), name, paramTypes);
            }
        }
        return method;
    }

    @NonNull
    public static <T> T getStaticField(
            @NonNull String className,
            @NonNull String fieldName,
            @NonNull Class<T> valueType,
            T defaultValue) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName) || valueType == null) {
            return defaultValue;
        }
        Class clazz = loadClass(className);
        if (clazz != null) {
            Field field = findField(clazz, fieldName);
            if (field != null) {
                try {
                    // Lets private fields be read; passing null as the receiver works only for
                    // static fields, and an instance field throws here and falls to the default.
                    field.setAccessible(true);
                    Object fieldVal = field.get(null);
                    // A null value, or one of another type such as an Integer field requested as
                    // String, returns defaultValue.
                    if (valueType.isInstance(fieldVal)) {
                        return (T) fieldVal;
                    }
                } catch (Throwable e) {
                    logError(e);
                }
            }
        }
        return defaultValue;
    }

    @NonNull
    public static <T> T invokeStaticMethod(@NonNull String className, @NonNull String methodName, Class[] paramTypes, Object[] args, @NonNull Class<T> valueType, T defaultValue) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName) || valueType == null) {
            return null;
        }
        try {
            Class clazz = loadClass(className);
            if (clazz != null) {
                Method method = findMethod(clazz, methodName, paramTypes);
                if (method != null) {
                    method.setAccessible(true);
                    // Null args means no arguments. Primitive results arrive boxed, so an int
                    // return passes an Integer.class check.
                    Object result = method.invoke(null, args);
                    if (valueType.isInstance(result)) {
                        return (T)result;
                    }
                }
            }
        } catch (Throwable e) {
            // Also catches InvocationTargetException when the invoked method itself throws, so its
            // failure returns defaultValue.
            logError(e);
        }
        return defaultValue;
    }

    private static void logError(Throwable e) {
        if (debugEnabled) {
            Log.w(logTag, "reflect:" + (e == null ? null : e.getMessage()));
        }
    }

}
