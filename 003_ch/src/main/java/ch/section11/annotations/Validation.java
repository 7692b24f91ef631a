package ch.section11.annotations;

/**
 * Annotated description marks the class
 * which validates the data after its HTML-import
 * 
 */

public @interface Validation {

}
