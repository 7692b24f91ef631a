/*
 * Afterburner view that loads its FXML and presenter by naming convention.
 */
package ch.section11.tr.presentation.form8966;

import com.airhacks.afterburner.views.FXMLView;

public class Form8966View extends FXMLView {

}
