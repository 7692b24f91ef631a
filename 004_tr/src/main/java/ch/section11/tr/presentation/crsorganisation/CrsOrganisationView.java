/*
 * Loads the FXML view driven by CrsOrganisationPresenter.
 */
package ch.section11.tr.presentation.crsorganisation;

import com.airhacks.afterburner.views.FXMLView;

public class CrsOrganisationView extends FXMLView {
}
