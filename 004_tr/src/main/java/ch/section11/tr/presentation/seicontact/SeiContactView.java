package ch.section11.tr.presentation.seicontact;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Marker view: afterburner's FXMLView loads the matching FXML file and presenter by naming
 * convention.
 */
public class SeiContactView extends FXMLView {

}
