/*
 * Empty FXMLView; the afterburner framework loads its FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.crs;

import com.airhacks.afterburner.views.FXMLView;

public class CrsView extends FXMLView {

}
