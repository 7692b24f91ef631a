/*
 * Afterburner view that loads the matching FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.mocrsdelivery;

import com.airhacks.afterburner.views.FXMLView;

public class MoCrsDeliveryView extends FXMLView {

}
