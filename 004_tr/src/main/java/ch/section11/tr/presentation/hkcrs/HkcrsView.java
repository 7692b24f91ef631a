/*
 * Empty afterburner view; FXMLView loads its matching FXML and presenter.
 */
package ch.section11.tr.presentation.hkcrs;

import com.airhacks.afterburner.views.FXMLView;

public class HkcrsView extends FXMLView {

}
