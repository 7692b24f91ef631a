/*
 * Afterburner FXMLView that loads the nil report FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.cwnilreport;

import com.airhacks.afterburner.views.FXMLView;

public class CwNilReportView extends FXMLView {
}
