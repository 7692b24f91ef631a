/*
 * Afterburner view; the library finds its FXML and presenter from this class's name.
 */
package ch.section11.tr.presentation.cw.cwaccountreport;

import com.airhacks.afterburner.views.FXMLView;

public class CwAccountReportView extends FXMLView {
}
