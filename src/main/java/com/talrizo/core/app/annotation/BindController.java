package com.talrizo.core.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Resource id by number (value), or by name when value is -1; read by AnnotationUtil.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindController {
    /**
     * -1 is the marker that switches to name, so it cannot serve as a real id.
     */
    int value() default -1;

    String name() default "";
}
