/*
 * Afterburner view that loads the matching FXML and FatcaConfigPresenter by its class name.
 */
package ch.section11.tr.presentation.fatcaconfig;

import com.airhacks.afterburner.views.FXMLView;

public class FatcaConfigView extends FXMLView {}
