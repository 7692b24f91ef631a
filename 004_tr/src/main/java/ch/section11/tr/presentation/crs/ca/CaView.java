/*
 * Afterburner view, paired by naming convention with CaPresenter and its FXML.
 */
package ch.section11.tr.presentation.crs.ca;

import com.airhacks.afterburner.views.FXMLView;

public class CaView extends FXMLView {

}
