/*
 * Declares an empty class with no fields or methods.
 */
package ch.section11.tr.presentation.status;

public class StatusPresenter {

}
