/**
 * Places this package's classes in the bulk document namespace, with elements qualified.
 */
@XmlSchema(namespace = "http://ato.gov.au/bde/bbdm", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.au.bddm;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
