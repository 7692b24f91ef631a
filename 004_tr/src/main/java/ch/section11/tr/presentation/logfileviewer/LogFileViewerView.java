/*
 * Afterburner FXMLView that adds nothing; the base class loads its FXML and presenter.
 */
package ch.section11.tr.presentation.logfileviewer;

import com.airhacks.afterburner.views.FXMLView;

public class LogFileViewerView
		extends FXMLView {

	public LogFileViewerView() {
		
	}

}
