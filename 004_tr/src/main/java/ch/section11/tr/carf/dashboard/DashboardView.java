package ch.section11.tr.carf.dashboard;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Afterburner pairs this view with DashboardPresenter and its FXML by naming convention.
 */
public class DashboardView extends FXMLView {

} /* end of class DashboardView */
