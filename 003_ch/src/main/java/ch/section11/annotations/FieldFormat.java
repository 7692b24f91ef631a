package ch.section11.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify format constraints for HTML form elements
 * 
 * 
 * length: max number of digits/characters
 * regex: Regular expression for HTML input validation pattern attribute
 * 
 * Pitfalls: Using this for HTML input pattern constraint, Special characters are not escaped, so in the
 * HTML document source code you have to escape literal pattern characters yourself, for example replacing
 * '+' with '&#43;'
 * 
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)

public @interface FieldFormat {
  /**
   * Read by reflection at runtime (RUNTIME retention). A field that sets no length gets 200.
   */
  int length() default 200;
  String regex() default "";
  
  
}
