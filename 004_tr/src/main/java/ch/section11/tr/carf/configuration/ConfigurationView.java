/*
 * Empty FXMLView subclass; all view and presenter loading comes from the afterburner base class.
 */
package ch.section11.tr.carf.configuration;

import com.airhacks.afterburner.views.FXMLView;

public class ConfigurationView extends FXMLView {
}
