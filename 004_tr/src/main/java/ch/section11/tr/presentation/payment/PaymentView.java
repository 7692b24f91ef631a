package ch.section11.tr.presentation.payment;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Empty FXMLView subclass; afterburner.fx finds its FXML and presenter from this class's name.
 */
public class PaymentView extends FXMLView {

}
