/*
 * FXMLView that pairs with ProgressPresenter for the progress dialog.
 */
package ch.section11.tr.presentation.progress;

import com.airhacks.afterburner.views.FXMLView;

public class ProgressView extends FXMLView{

	public ProgressView() {
	}

	
}
