/*
 * Empty FXMLView that afterburner.fx pairs with its FXML file and presenter by naming convention.
 */
package ch.section11.tr.carf.controlperson;

import com.airhacks.afterburner.views.FXMLView;

public class ControlPersonView extends FXMLView {
}
