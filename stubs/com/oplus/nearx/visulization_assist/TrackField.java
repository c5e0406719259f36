// Stand-in for the tracking SDK's field annotation (not available): marks a field to be sent with
// an event; value() is the key, the field's name when empty.
package com.oplus.nearx.visulization_assist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TrackField {
    String value() default "";
}
