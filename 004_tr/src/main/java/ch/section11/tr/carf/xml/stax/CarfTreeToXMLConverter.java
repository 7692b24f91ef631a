/*
 * The Function from a CARF root tree item to String handed out by TreeToXMLConverterFactory. It
 * inherits the element writers of AbstractTreeToXMLConverter.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.tr.carf.treeitem.CarfRootTreeItem;

import java.util.function.Function;

public class CarfTreeToXMLConverter extends AbstractTreeToXMLConverter implements Function<CarfRootTreeItem, String>  {
    @Override
    public String apply(final CarfRootTreeItem treeItem) {
        return "";
    }
}
