/*
 * Afterburner view that loads this screen's FXML and creates its presenter.
 */
package ch.section11.tr.presentation.uycrsdelivery;

import com.airhacks.afterburner.views.FXMLView;

public class UyCrsDeliveryView extends FXMLView {
}
