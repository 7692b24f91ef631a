/*
 * Afterburner view whose FXML and presenter are located by its class name.
 */
package ch.section11.tr.presentation.crsigor;

import com.airhacks.afterburner.views.FXMLView;

public class CrsIgorView extends FXMLView {
}
