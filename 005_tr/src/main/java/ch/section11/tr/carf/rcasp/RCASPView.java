/*
 * Afterburner pairs this empty view with RCASPPresenter and its FXML by naming convention.
 */
package ch.section11.tr.carf.rcasp;

import com.airhacks.afterburner.views.FXMLView;

public class RCASPView extends FXMLView {
}
