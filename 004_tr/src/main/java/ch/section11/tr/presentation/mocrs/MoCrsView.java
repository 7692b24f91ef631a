/*
 * Afterburner FXMLView that adds nothing; the base class loads its FXML and presenter.
 */
package ch.section11.tr.presentation.mocrs;

import com.airhacks.afterburner.views.FXMLView;

public class MoCrsView
		extends FXMLView {

	public MoCrsView() {
		
	}

}
