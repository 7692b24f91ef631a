package ch.section11.tr.carf.relevanttransaction;

import com.airhacks.afterburner.views.FXMLView;

/**
 *  Relevant Transaction View class.
 */
public class RelevantTransactionView extends FXMLView {
	// no additional code needed here so far
}
