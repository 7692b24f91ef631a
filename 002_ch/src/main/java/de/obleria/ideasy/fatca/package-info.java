/**
 * Makes urn:oecd:ties:fatca:v1 the package default, with qualified elements, and binds the
 * prefixes sfa and ftc in marshalled output.
 */
@XmlSchema(namespace = "urn:oecd:ties:fatca:v1", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
    @XmlNs(prefix = "sfa", namespaceURI = "urn:oecd:ties:stffatcatypes:v1"),
    @XmlNs(prefix = "ftc", namespaceURI = "urn:oecd:ties:fatca:v1")
})
package de.obleria.ideasy.fatca;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

