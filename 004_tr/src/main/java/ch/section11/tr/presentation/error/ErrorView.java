/*
 * Afterburner view that loads the matching FXML and ErrorPresenter by its class name.
 */
package ch.section11.tr.presentation.error;

import com.airhacks.afterburner.views.FXMLView;

public class ErrorView extends FXMLView {}
