/*
 * Afterburner view that pairs its FXML with PersUpdaterPresenter by naming convention.
 */
package ch.section11.tr.presentation.sei.persupdater;

import com.airhacks.afterburner.views.FXMLView;

public class PersUpdaterView extends FXMLView {

	
}
