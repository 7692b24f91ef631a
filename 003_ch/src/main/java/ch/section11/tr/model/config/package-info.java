/**
 * Places this package's JAXB elements, qualified, in one XML namespace.
 */
@XmlSchema(namespace = "urn:section11:trsuite", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.model.config;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
