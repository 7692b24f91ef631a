/*
 * Afterburner view that loads the matching FXML and Error2Presenter by its class name.
 */
package ch.section11.tr.presentation.error2;

import com.airhacks.afterburner.views.FXMLView;

public class Error2View extends FXMLView {}
