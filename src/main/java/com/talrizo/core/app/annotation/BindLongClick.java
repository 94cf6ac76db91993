package com.talrizo.core.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View ids, by number and by name, whose listener calls the annotated method with the view;
 * read by AnnotationUtil.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindLongClick {
    /**
     * Both arrays default to empty; an annotation setting neither names no view.
     */
    int[] value() default {};

    String[] name() default {};
}
