/*
 * Empty afterburner FXMLView subclass; the library supplies all loading behaviour.
 */
package ch.section11.tr.presentation.corrorgatype;

import com.airhacks.afterburner.views.FXMLView;

public class CorrOrgaTypeView extends FXMLView
{
}
