/**
 * Maps this package's JAXB types to one namespace, elements qualified.
 */
@XmlSchema(namespace = "urn:fatca:fatcanotificationbase", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.notify.valid.v2_5;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
