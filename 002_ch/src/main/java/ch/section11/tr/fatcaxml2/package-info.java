/**
 * Elements are qualified; the FATCA XML 2.0 namespace is the default, with the sfa, iso and stf
 * prefixes of the OECD type namespaces.
 */
@XmlSchema(namespace = "urn:oecd:ties:fatca:v2", xmlns = {
        @XmlNs(namespaceURI = "urn:oecd:ties:stffatcatypes:v2", prefix = "sfa"),
        @XmlNs(namespaceURI = "urn:oecd:ties:fatca:v2", prefix = "ftc"),
        @XmlNs(namespaceURI = "urn:oecd:ties:isofatcatypes:v1", prefix = "iso"),
        @XmlNs(namespaceURI = "urn:oecd:ties:stf:v4", prefix = "stf")
    }, elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.fatcaxml2;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
