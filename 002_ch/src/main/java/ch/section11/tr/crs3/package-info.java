/**
 * Elements are qualified; the CRS 3.0 namespace is the default, with the stf and cfc prefixes of
 * the OECD type namespaces.
 */
@XmlSchema(namespace = "urn:oecd:ties:crs:v3", xmlns = {
        @XmlNs(namespaceURI = "urn:oecd:ties:crsstf:v5", prefix = "stf"),
        @XmlNs(namespaceURI = "urn:oecd:ties:commontypesfatcacrs:v2", prefix = "cfc"),
        @XmlNs(namespaceURI = "urn:oecd:ties:crs:v3", prefix = "crs")
    }, elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.crs3;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
