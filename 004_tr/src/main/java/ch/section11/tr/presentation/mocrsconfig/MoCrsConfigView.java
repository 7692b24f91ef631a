/*
 * Afterburner FXMLView that adds nothing; the base class loads its FXML and presenter.
 */
package ch.section11.tr.presentation.mocrsconfig;

import com.airhacks.afterburner.views.FXMLView;

public class MoCrsConfigView
		extends FXMLView {

	public MoCrsConfigView() {
		
	}

}
