package ch.section11.tr.presentation.cwcrs;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Component Wizard : CRS
 */
public class CwCrsView extends FXMLView {

}
