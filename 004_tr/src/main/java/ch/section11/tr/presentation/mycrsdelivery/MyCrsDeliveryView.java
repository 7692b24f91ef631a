/*
 * Relies entirely on afterburner's FXMLView to load this screen and its presenter.
 */
package ch.section11.tr.presentation.mycrsdelivery;

import com.airhacks.afterburner.views.FXMLView;

public class MyCrsDeliveryView extends FXMLView {

	public MyCrsDeliveryView() {
		super();
	}
	
}
