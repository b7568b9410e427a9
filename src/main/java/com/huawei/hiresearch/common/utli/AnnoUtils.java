/*
 * Looks through an annotation array for the first annotation of a given type and returns it typed
 * as that type.
 */
package com.huawei.hiresearch.common.utli;

import java.lang.annotation.Annotation;

/**
 * Annotation helpers.
 */
public class AnnoUtils {
    private AnnoUtils() {
    }

    /**
     * Finds the annotation of the given type.
     *
     * @param annotations annotations to look through
     * @param annoClass annotation type
     * @return the annotation, or null when none is of that type
     */
    public static <T> T getAnno(Annotation[] annotations, Class<T> annoClass) {
        // The array must not be null; an empty array yields null, and with two matches only the
        // first is returned.
        for (Annotation annotation : annotations) {
            if (annoClass.isInstance(annotation)) {
                return annoClass.cast(annotation);
            }
        }
        return null;
    }
}
