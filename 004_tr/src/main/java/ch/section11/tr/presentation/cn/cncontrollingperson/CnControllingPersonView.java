package ch.section11.tr.presentation.cn.cncontrollingperson;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Afterburner pairs this view with its FXML and presenter by name.
 */
public class CnControllingPersonView extends FXMLView {

}
