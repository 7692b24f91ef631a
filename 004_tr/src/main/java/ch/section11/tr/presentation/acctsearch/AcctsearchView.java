/*
 * Afterburner view that loads the account search FXML and AcctsearchPresenter by naming
 * convention.
 */
package ch.section11.tr.presentation.acctsearch;

import com.airhacks.afterburner.views.FXMLView;

public class AcctsearchView extends FXMLView {

    public AcctsearchView() {
    }
}
