/*
 * Empty afterburner view that loads its matching FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.crscontrollingperson;

import com.airhacks.afterburner.views.FXMLView;

public class CrsControllingPersonView extends FXMLView {
}
