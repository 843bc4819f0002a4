/*
 * Kept at runtime and allowed only on classes, so the router can read the route from the activity
 * class by reflection.
 */
package com.bytedance.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The route (e.g. "//mediamaker/imagepreview") under which the router opens the annotated activity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouteUri {
    String value();
}
