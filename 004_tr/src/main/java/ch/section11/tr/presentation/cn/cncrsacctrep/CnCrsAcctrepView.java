package ch.section11.tr.presentation.cn.cncrsacctrep;

import com.airhacks.afterburner.views.FXMLView;

/**
 * Afterburner pairs this view with its FXML and presenter by name.
 */
public class CnCrsAcctrepView extends FXMLView {

}
