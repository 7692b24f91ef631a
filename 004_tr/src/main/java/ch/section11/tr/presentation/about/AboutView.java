/*
 * Afterburner view that loads the about FXML and AboutPresenter by naming convention.
 */
package ch.section11.tr.presentation.about;

import com.airhacks.afterburner.views.FXMLView;

public class AboutView extends FXMLView {

    public AboutView() {
    }
    
}
