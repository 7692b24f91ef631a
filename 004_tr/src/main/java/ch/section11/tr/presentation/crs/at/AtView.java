/*
 * Afterburner view whose FXML and presenter are located by naming convention.
 */
package ch.section11.tr.presentation.crs.at;

import com.airhacks.afterburner.views.FXMLView;

public class AtView extends FXMLView {
}
