/*
 * Empty subclass through which afterburner's FXMLView loads this screen's FXML and presenter.
 */
package ch.section11.tr.carf.messagespec;

import com.airhacks.afterburner.views.FXMLView;

public class MessageSpecView
    extends FXMLView {
}
