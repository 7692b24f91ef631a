/*
 * Afterburner view whose naming convention pairs it with AddressPresenter and its FXML.
 */
package ch.section11.tr.presentation.address;

import com.airhacks.afterburner.views.FXMLView;

public class AddressView extends FXMLView {

}
