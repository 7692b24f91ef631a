/*
 * Empty FXMLView subclass; all loading behaviour is inherited unchanged.
 */
package ch.section11.tr.presentation.cn.cnorganisation;

import com.airhacks.afterburner.views.FXMLView;

public class CnOrganisationView extends FXMLView {

}
