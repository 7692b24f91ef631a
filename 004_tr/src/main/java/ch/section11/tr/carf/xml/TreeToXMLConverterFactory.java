/*
 * Returns the tree-to-XML function for a country code. Every code, and null too, gets a new
 * CarfTreeToXMLConverter. The null check keeps the enum switch from throwing a
 * NullPointerException on null.
 */
package ch.section11.tr.carf.xml;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.xml.stax.CarfTreeToXMLConverter;

import java.util.function.Function;

public class TreeToXMLConverterFactory {

    public static Function<CarfRootTreeItem, String> createTreeToXMLConverter(CountryCodeType countryCodeType) {
        if (countryCodeType != null) {
            switch (countryCodeType) {
                default:
                   return new CarfTreeToXMLConverter();
            }
        }
        return new CarfTreeToXMLConverter();
    }
}
