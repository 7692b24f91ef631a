/**
 * Places every class of this package in the SDT namespace, with elements namespace-qualified.
 */
@XmlSchema(namespace = "http://www.cra-arc.gc.ca/xmlns/sdt/2-2-0", elementFormDefault = XmlNsForm.QUALIFIED)
package ca.gc.cra_arc.xmlns.sdt._2_2_0;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

