/**
 * Puts every element of this package in the urn:mo:dsf:aeoi:crs:v1 namespace, namespace-qualified.
 */
@XmlSchema(namespace = "urn:mo:dsf:aeoi:crs:v1", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.mo;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
