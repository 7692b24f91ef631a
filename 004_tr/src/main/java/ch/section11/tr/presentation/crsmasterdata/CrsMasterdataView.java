/*
 * Afterburner FXMLView subclass with no members; all loading comes from the library.
 */
package ch.section11.tr.presentation.crsmasterdata;

import com.airhacks.afterburner.views.FXMLView;

public class CrsMasterdataView extends FXMLView {


	
}
