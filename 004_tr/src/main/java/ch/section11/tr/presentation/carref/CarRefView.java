/*
 * Empty afterburner view for the CAR reference form, resolved by class name.
 */
package ch.section11.tr.presentation.carref;

import com.airhacks.afterburner.views.FXMLView;

public class CarRefView extends FXMLView {
}
