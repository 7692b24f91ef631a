/*
 * Afterburner view whose FXML is located from this class name by convention.
 */
package ch.section11.tr.presentation.accreport;

import com.airhacks.afterburner.views.FXMLView;

public class AccReportView extends FXMLView {

    public AccReportView() {
    }
}
