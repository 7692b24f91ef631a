/**
 * Puts every type of this package in the namespace declared here, with element names
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.ird.gov.hk/AEOI/crs/v2", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.crs2.hk;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

