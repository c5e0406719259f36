/*
 * Run-time annotation that ties an initializer class to a service interface and a service key.
 */
package com.heytap.cdo.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers the annotated class (an f5.b_2 of initInterface) as the initializer that the router
 * runs on a service of initInterface when it creates it. key selects the service key it applies
 * to; empty means the default one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceInitializer {
    Class<?> initInterface();

    /**
     * Mirrors RouterService.key: the empty default pairs the initializer with services registered
     * without a key.
     */
    String key() default "";
}
