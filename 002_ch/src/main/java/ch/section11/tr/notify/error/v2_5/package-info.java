/**
 * Puts every JAXB element mapped in this package into this namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "urn:fatca:fatcanotificationbase", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.notify.error.v2_5;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
