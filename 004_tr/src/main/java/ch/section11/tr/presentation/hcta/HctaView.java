/*
 * Afterburner view that loads the HCTA screen's FXML and presenter by convention.
 */
package ch.section11.tr.presentation.hcta;

import com.airhacks.afterburner.views.FXMLView;

public class HctaView extends FXMLView {

}
