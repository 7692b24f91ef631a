/*
 * Afterburner view that loads its FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.repfisearch;

import com.airhacks.afterburner.views.FXMLView;

public class RepFiSearchView extends FXMLView {
}
