/*
 * Afterburner FXMLView for the XLS export dialog; its FXML and presenter are found from the class
 * name.
 */
package ch.section11.tr.crs.xlsexporter;

import com.airhacks.afterburner.views.FXMLView;

public class XLSExporterView extends FXMLView {
}
