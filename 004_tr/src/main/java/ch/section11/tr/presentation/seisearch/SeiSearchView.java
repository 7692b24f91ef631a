/*
 * Empty afterburner FXMLView subclass; the base class supplies all view loading.
 */
package ch.section11.tr.presentation.seisearch;

import com.airhacks.afterburner.views.FXMLView;

public class SeiSearchView  extends FXMLView {

    public SeiSearchView() {
    }

}
