package ch.section11.tr.presentation.cwconfig;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Component Wizard : Configuration
 */
public class CwConfigView extends FXMLView {

}
