package ch.section11.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(value={ElementType.METHOD})

/* 
 * Method not migrated (called remained in an old library)
 */

public @interface NotMigrated {

}
