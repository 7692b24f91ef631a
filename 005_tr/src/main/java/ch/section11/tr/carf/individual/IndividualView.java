/*
 * Afterburner view with no members of its own; the FXMLView base class does the loading.
 */
package ch.section11.tr.carf.individual;

import com.airhacks.afterburner.views.FXMLView;

public class IndividualView extends FXMLView {

}
