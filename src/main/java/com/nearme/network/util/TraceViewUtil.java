package com.nearme.network.util;

/**
 * Names work after the code that started it, for timing logs.
 */
public class TraceViewUtil {

    /**
     * "Class.method:line" of the first caller outside the transaction framework, or "" when
     * there is none.
     */
    public static String getTraceName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : stack) {
            String cls = e.getClassName();
            if (cls.startsWith("java.") || cls.startsWith("dalvik.") || cls.startsWith("com.nearme.transaction.")
                    || cls.equals(TraceViewUtil.class.getName())) {
                continue;
            }
            String simple = cls.substring(cls.lastIndexOf('.') + 1);
            return simple + "." + e.getMethodName() + ":" + e.getLineNumber();
        }
        return "";
    }
}
