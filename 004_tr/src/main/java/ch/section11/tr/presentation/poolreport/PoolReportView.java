/*
 * Afterburner FXMLView for the pool report screen, adding no behaviour of its own.
 */
package ch.section11.tr.presentation.poolreport;

import com.airhacks.afterburner.views.FXMLView;

public class PoolReportView extends FXMLView {
}
