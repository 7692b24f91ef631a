/*
 * Empty afterburner view; FXMLView loads its matching FXML and presenter.
 */
package ch.section11.tr.presentation.hkcrsaccountreport;

import com.airhacks.afterburner.views.FXMLView;

public class HkCrsAccountreportView extends FXMLView {

}
