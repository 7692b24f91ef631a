/*
 * Afterburner FXMLView that adds nothing; the base class loads its FXML and presenter.
 */
package ch.section11.tr.presentation.masterdata;

import com.airhacks.afterburner.views.FXMLView;

public class MasterdataView
		extends FXMLView {

	public MasterdataView() {
		
	}

}
