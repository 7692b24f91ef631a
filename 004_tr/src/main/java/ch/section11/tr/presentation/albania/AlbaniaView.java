/*
 * Afterburner view; by naming convention it loads the albania FXML with AlbaniaPresenter.
 */
package ch.section11.tr.presentation.albania;

import com.airhacks.afterburner.views.FXMLView;

public class AlbaniaView extends FXMLView {

}
