/*
 * Empty afterburner FXMLView; the framework finds its FXML and presenter by naming convention.
 */
package ch.section11.tr.carf.organisation;

import com.airhacks.afterburner.views.FXMLView;

@SuppressWarnings("javadoc")
public class OrganisationView extends FXMLView {

}
