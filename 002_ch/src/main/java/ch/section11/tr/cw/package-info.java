/**
 * Puts this package's XML elements in the fatcacrs namespace as qualified names, and gives JAXB
 * fixed prefixes for the two type namespaces.
 */
@XmlSchema(namespace = "urn:fatcacrs:ties:v2", xmlns = {@XmlNs(namespaceURI = "urn:oecd:ties:stffatcatypes:v2", prefix = "sfa"),
        @XmlNs(namespaceURI = "urn:oecd:ties:fatcacrstypes:v2", prefix = "sfa_ftc"),
        @XmlNs(namespaceURI = "urn:fatcacrs:ties:v2", prefix = "")}, elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.cw;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
