/*
 * Supplies functions that turn a CarfRootTreeItem tree into an XML string. The plain converter
 * takes a scope but does not use it. The export converter passes the caller's exportErrors list to
 * the converter and, when the scope is FI, calls finland() on it before returning it.
 */
package ch.section11.tr.carf.xml;

import ch.section11.tr.carf.configuration.CarfReportingScope;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.xml.stax.CarfTreeToXMLConverter;

import java.util.List;
import java.util.function.Function;

public class TreeToXMLConverterFactory {

    public static Function<CarfRootTreeItem, String> createTreeToXMLConverter(final CarfReportingScope scope) {
        return new CarfTreeToXMLConverter();
    }

    public static Function<CarfRootTreeItem, String> createExportConverter(final CarfReportingScope scope, final List<String> exportErrors) {
        final CarfTreeToXMLConverter converter = new CarfTreeToXMLConverter(exportErrors);

        if (scope == CarfReportingScope.FI) {
           converter.finland();
        }

        return converter;
    }
}
