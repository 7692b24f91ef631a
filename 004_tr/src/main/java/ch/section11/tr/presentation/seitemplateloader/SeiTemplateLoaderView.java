/*
 * Empty afterburner FXMLView subclass; the base class supplies all view loading.
 */
package ch.section11.tr.presentation.seitemplateloader;

import com.airhacks.afterburner.views.FXMLView;

public class SeiTemplateLoaderView extends FXMLView{

    public SeiTemplateLoaderView() {
    }
}
