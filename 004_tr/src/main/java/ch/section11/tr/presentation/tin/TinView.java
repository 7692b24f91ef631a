/*
 * Empty afterburner FXMLView; the framework finds its FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.tin;

import com.airhacks.afterburner.views.FXMLView;

public class TinView extends FXMLView {
}
