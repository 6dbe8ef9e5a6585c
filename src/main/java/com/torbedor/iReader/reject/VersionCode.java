/*
 * Annotation holding an int version value for types, methods and fields. With CLASS retention it
 * is stored in class files but cannot be read through runtime reflection.
 */
package com.torbedor.iReader.reject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 版本号注解
 */
@Documented
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface VersionCode {
    int value() default 75300001;
}
