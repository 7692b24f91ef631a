package ch.section11.tr.presentation.datascience;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Empty by design; the framework finds the FXML and presenter from this class name.
 */
public class DataScienceView extends FXMLView {

}
