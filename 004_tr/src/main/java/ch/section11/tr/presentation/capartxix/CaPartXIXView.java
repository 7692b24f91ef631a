/*
 * Empty afterburner view; the library finds its FXML and presenter by class name.
 */
package ch.section11.tr.presentation.capartxix;

import com.airhacks.afterburner.views.FXMLView;

public class CaPartXIXView extends FXMLView {}
