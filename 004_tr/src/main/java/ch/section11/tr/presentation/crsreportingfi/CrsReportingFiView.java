/*
 * Afterburner view; the library finds its FXML and presenter from this class's name.
 */
package ch.section11.tr.presentation.crsreportingfi;

import com.airhacks.afterburner.views.FXMLView;

public class CrsReportingFiView extends FXMLView {
}
