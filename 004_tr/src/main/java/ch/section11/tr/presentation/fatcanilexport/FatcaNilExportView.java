/*
 * Afterburner view that loads the dialog's FXML and its presenter by naming convention.
 */
package ch.section11.tr.presentation.fatcanilexport;

import com.airhacks.afterburner.views.FXMLView;

public class FatcaNilExportView extends FXMLView {

}
