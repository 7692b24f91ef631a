/**
 * Elements are qualified; the CRS 1.0 namespace is the default, with the stf, ftc and cfc prefixes
 * of the OECD type namespaces.
 */
@XmlSchema(namespace = "urn:oecd:ties:crs:v1", xmlns = {
        @XmlNs(namespaceURI = "urn:oecd:ties:stf:v4", prefix = "stf"),
        @XmlNs(namespaceURI = "urn:oecd:ties:fatca:v1", prefix = "ftc"),
        @XmlNs(namespaceURI = "urn:oecd:ties:commontypesfatcacrs:v1", prefix = "cfc"),
        @XmlNs(namespaceURI = "urn:oecd:ties:crs:v1", prefix = "crs")
    }, elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.crs;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
