/*
 * Empty FXMLView subclass; afterburner.fx finds its FXML and presenter from this class's name.
 */
package ch.section11.tr.presentation.nilreport;

import com.airhacks.afterburner.views.FXMLView;

public class NilReportView extends FXMLView {

}
