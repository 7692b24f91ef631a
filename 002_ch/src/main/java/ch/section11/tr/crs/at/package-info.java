/**
 * Puts all types here in the declared namespace, with qualified elements.
 */
@XmlSchema(namespace = "urn:oecd:ties:crs:v1", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.crs.at;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
