/**
 * Places every element of this package in one namespace, qualified.
 */
@XmlSchema(namespace = "http://www.ird.gov.hk/AEOI/crs/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.hk;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

