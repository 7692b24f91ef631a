/*
 * Empty afterburner.fx view that loads the FXML matching its name.
 */
package ch.section11.tr.presentation.seierror;

import com.airhacks.afterburner.views.FXMLView;

public class SeiErrorView extends FXMLView {

}
