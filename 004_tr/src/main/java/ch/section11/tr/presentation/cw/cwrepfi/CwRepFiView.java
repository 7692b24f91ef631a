package ch.section11.tr.presentation.cw.cwrepfi;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Component Wizard : Reporting Financial Institution
 */
public class CwRepFiView extends FXMLView {

}
