/*
 * Empty view class; afterburner's FXMLView base class does the loading.
 */
package ch.section11.tr.presentation.catransmitter;

import com.airhacks.afterburner.views.FXMLView;

public class CaTransmitterView extends FXMLView {
}
