package ch.section11.annotations;

/**
 * Marks a field as optional, to distinguish it from mandatory
 * 
 */

public @interface Optional {

}
