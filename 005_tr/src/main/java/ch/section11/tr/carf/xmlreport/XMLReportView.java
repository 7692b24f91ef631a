/*
 * Afterburner FXMLView for the XML report screen; the library finds its FXML and presenter from
 * the class name.
 */
package ch.section11.tr.carf.xmlreport;

import com.airhacks.afterburner.views.FXMLView;

public class XMLReportView extends FXMLView {
}
