package ch.section11.tr.carf.xmlloader;

import com.airhacks.afterburner.views.FXMLView;

/**
 * view to show the dialog to load a CARF XML.
 * 
 *
 */
public class XMLLoaderView extends FXMLView {
}
