/*
 * Marks a type with an integer card code, -1 by default; with SOURCE retention the compiler
 * discards it.
 */
package com.oplus.cardcodebinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface CardCode {
    int code() default -1;
}
