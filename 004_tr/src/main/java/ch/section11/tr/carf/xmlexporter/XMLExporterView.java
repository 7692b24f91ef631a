/*
 * Afterburner view that loads the exporter dialog's FXML and presenter by naming convention.
 */
package ch.section11.tr.carf.xmlexporter;

import com.airhacks.afterburner.views.FXMLView;

public class XMLExporterView extends FXMLView {

}
