/*
 * Empty class with no fields or methods.
 */
package ch.section11.bmf;

public class BMFUtils {

}
