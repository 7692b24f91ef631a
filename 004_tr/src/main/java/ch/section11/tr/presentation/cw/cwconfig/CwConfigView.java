/*
 * Afterburner view; the library finds its FXML and CwConfigPresenter from this class's name.
 */
package ch.section11.tr.presentation.cw.cwconfig;

import com.airhacks.afterburner.views.FXMLView;

public class CwConfigView extends FXMLView {
}
