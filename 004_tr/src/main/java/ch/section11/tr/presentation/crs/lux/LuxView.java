/*
 * Afterburner view, paired by naming convention with LuxPresenter.
 */
package ch.section11.tr.presentation.crs.lux;

import com.airhacks.afterburner.views.FXMLView;

public class LuxView extends FXMLView {

}
