package ch.section11.annotations;

/**
 * Marks a field as mandatory, so that 'html:form-input' gets required="true"
 */

public @interface Mandatory {

}
