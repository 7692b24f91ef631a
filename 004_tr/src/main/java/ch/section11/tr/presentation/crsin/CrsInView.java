/*
 * Afterburner view whose FXML and presenter are located by its class name.
 */
package ch.section11.tr.presentation.crsin;

import com.airhacks.afterburner.views.FXMLView;

public class CrsInView extends FXMLView {
}
