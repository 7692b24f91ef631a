package ch.section11.tr.presentation.seiperson;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Empty afterburner.fx view that loads the FXML matching its name.
 */
public class SeiPersonView extends FXMLView {

}
