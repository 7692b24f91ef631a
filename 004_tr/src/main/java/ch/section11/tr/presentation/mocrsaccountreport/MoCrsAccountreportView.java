/*
 * Afterburner FXMLView that adds nothing; the base class loads its FXML and presenter.
 */
package ch.section11.tr.presentation.mocrsaccountreport;

import com.airhacks.afterburner.views.FXMLView;

public class MoCrsAccountreportView
		extends FXMLView {

	public MoCrsAccountreportView() {
		
	}

}
