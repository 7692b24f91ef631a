/*
 * Empty FXMLView subclass; all loading behaviour comes from the afterburner base class.
 */
package ch.section11.tr.presentation.cw.cwcrs;

import com.airhacks.afterburner.views.FXMLView;

public class CwCrsView extends FXMLView {

}
