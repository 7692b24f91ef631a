/**
 * Puts every class in this package into one XML namespace and makes their elements
 * namespace-qualified by default.
 */
@XmlSchema(namespace = "http://www.vero.fi/schemas/keruuskeema", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.crs2.fi;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
