/*
 * Empty afterburner FXMLView subclass; all view loading comes from the base class.
 */
package ch.section11.tr.presentation.status;

import com.airhacks.afterburner.views.FXMLView;

public class StatusView extends FXMLView {

}
