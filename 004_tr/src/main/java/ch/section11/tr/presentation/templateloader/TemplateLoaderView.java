/*
 * Empty afterburner FXMLView; the framework finds its FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.templateloader;

import com.airhacks.afterburner.views.FXMLView;

public class TemplateLoaderView extends FXMLView {
}
