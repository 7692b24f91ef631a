/*
 * Adds nothing to AbstractXMLtoTreeConverter; the type-detection factory instantiates it for its
 * node lookups.
 */
package ch.section11.tr.carf.xml.stax;

public class CarfBasicXMLModelConverter extends AbstractXMLtoTreeConverter {

}
