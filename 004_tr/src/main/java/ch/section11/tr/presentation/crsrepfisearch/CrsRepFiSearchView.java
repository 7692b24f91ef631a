/*
 * Afterburner view; the library finds its FXML and presenter from this class's name.
 */
package ch.section11.tr.presentation.crsrepfisearch;

import com.airhacks.afterburner.views.FXMLView;

public class CrsRepFiSearchView extends FXMLView {
}
