package ch.section11.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps the text readable by reflection on the annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)

/*
 * Text to display to user, when he moves the focus on a input field
 * 
 */

public @interface FocusText {
  String value();

}
