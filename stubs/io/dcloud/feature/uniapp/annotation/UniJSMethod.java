/*
 * Stand-in for the uni-app host SDK's annotation (io.dcloud.feature.uniapp), which no registry
 * serves: marks a module method that JS may call. Kept at run time, since the host finds the
 * methods by reflection.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /** Whether the host runs the method on the UI thread. */
    boolean uiThread() default true;
}
