/*
 * Afterburner view that pairs its FXML with SeiPresenter by naming convention.
 */
package ch.section11.tr.presentation.sei;

import com.airhacks.afterburner.views.FXMLView;

public class SeiView extends FXMLView {

	
}
