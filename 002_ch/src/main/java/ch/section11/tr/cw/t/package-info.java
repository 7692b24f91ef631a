/**
 * Elements are qualified, in the FATCA CRS types namespace. The person names and the address parts
 * are in the OECD FATCA types namespace (the sfa classes of ch.section11.tr.fatcaxml2).
 */
@XmlSchema(namespace = "urn:oecd:ties:fatcacrstypes:v2", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.cw.t;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
