/**
 * Puts every type in this package into one XML namespace, with qualified element names.
 */
@XmlSchema(namespace = "urn:oecd:ties:nationalcrs:v2", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.crs2.at;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
