/*
 * Marker view: afterburner's FXMLView loads the matching FXML file and presenter by naming
 * convention.
 */
package ch.section11.tr.presentation.sei.poolextractor;

import com.airhacks.afterburner.views.FXMLView;

public class PoolExtractorView extends FXMLView {

}
