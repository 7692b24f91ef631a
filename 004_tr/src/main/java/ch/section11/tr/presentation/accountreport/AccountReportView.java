/*
 * Afterburner view whose FXML is located from this class name by convention.
 */
package ch.section11.tr.presentation.accountreport;

import com.airhacks.afterburner.views.FXMLView;

public class AccountReportView extends FXMLView {

    public AccountReportView() {
    }

}
