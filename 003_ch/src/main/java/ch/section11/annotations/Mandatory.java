package ch.section11.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field as mandatory, so that 'html:form-input' gets required="true"
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface Mandatory {

}
