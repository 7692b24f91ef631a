/**
 * Binds this package's XML types and elements to one qualified namespace.
 */
@XmlSchema(namespace = "urn:oecd:ties:carf:v1", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
