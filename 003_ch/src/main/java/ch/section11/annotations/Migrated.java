/*
 * Marker annotation for migrated methods or types, optionally naming the target class.
 */
package ch.section11.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(value={ ElementType.METHOD, ElementType.TYPE})

/* 
 * Method or type migrated
 * 
 */

public @interface Migrated {
    String targetClass() default "";
}
