package ch.section11.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)

/*
 * Text to display to user, if he asks for help
 * 
 */

public @interface HelpText {
  /**
   * There is no default, so every use of the annotation must supply the help text.
   */
  String value();

}
