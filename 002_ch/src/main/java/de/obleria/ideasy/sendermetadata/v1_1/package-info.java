/**
 * Places this package's elements in the sender metadata namespace, with local elements qualified.
 */
@XmlSchema(namespace = "urn:fatca:idessenderfilemetadata", elementFormDefault = XmlNsForm.QUALIFIED)
package de.obleria.ideasy.sendermetadata.v1_1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

