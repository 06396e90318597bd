/*
 * Annotation that marks model fields for JsonMapper. It is kept at runtime so the mapper can find
 * it by reflection, and it applies to fields only.
 */
package in.ubee.models.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that JsonMapper reads and writes under the given key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {

    String key();

    /**
     * Fields are optional unless marked otherwise.
     */
    boolean required() default false;
}
