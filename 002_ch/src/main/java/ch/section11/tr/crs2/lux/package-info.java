/**
 * Gives every JAXB class in this package the same default XML namespace, and writes their local
 * elements with that namespace qualified.
 */
@XmlSchema(namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.crs2.lux;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
