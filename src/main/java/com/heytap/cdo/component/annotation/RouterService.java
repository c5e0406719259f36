/*
 * Annotation read at run time that binds a class to one or more interfaces under a key, with a
 * flag for a shared instance.
 */
package com.heytap.cdo.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers the annotated class with the component router as an implementation of each of the
 * given interfaces, under key (an empty key is the default implementation). Kept at run time: the
 * router's registry (app.router.service.ServiceRegistry) reads it from the app's classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouterService {
    Class<?>[] interfaces();

    /**
     * Defaults to the empty string, which marks the default implementation.
     */
    String key() default "";

    /** One shared instance per implementation class, created on first use. */
    boolean singleton() default true;
}
