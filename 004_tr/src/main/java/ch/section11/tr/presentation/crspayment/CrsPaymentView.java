/*
 * Empty afterburner FXMLView subclass whose loading behavior comes entirely from FXMLView.
 */
package ch.section11.tr.presentation.crspayment;

import com.airhacks.afterburner.views.FXMLView;

public class CrsPaymentView extends FXMLView {

}
