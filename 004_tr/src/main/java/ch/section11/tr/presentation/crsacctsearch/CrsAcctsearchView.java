/*
 * Empty afterburner view that loads its matching FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.crsacctsearch;

import com.airhacks.afterburner.views.FXMLView;

public class CrsAcctsearchView extends FXMLView {
}
