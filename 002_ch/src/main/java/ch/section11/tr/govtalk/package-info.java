/**
 * Binds every element mapped in this package to one namespace, with local elements qualified as
 * well.
 */
@XmlSchema(namespace = "http://www.govtalk.gov.uk/CM/envelope", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.govtalk;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
