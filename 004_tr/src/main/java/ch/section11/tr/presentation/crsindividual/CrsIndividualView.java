/*
 * Empty view class whose FXML layout the afterburner FXMLView base loads.
 */
package ch.section11.tr.presentation.crsindividual;

import com.airhacks.afterburner.views.FXMLView;

public class CrsIndividualView extends FXMLView {
}
