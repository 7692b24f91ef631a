/*
 * Empty FXMLView subclass; afterburner finds its FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.postfinance;

import com.airhacks.afterburner.views.FXMLView;

public class PostfinanceView extends FXMLView {

}
