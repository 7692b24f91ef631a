/*
 * Gives the afterburner framework a view class for the birth-information screen; afterburner finds
 * its FXML and BirthInfoPresenter by naming convention.
 */
package ch.section11.tr.presentation.birthinfo;

import com.airhacks.afterburner.views.FXMLView;

public class BirthInfoView extends FXMLView {

    public BirthInfoView() {
        super();
    }
}
