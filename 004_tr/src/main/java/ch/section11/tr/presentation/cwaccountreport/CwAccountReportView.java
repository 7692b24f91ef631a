package ch.section11.tr.presentation.cwaccountreport;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Component Wizard : Account Reports
 */
public class CwAccountReportView extends FXMLView {

}
