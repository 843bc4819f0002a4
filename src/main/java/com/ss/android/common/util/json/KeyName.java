/*
 * A field annotation kept at run time, so reflection can read the JSON key name that value()
 * holds.
 */
package com.ss.android.common.util.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON key a model field is read from, where it differs from the field's name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface KeyName {
    String value();
}
