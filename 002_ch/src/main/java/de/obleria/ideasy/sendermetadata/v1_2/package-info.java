/**
 * Places every element bound in this package in one namespace, always written qualified.
 */
@XmlSchema(namespace = "urn:fatca:idessenderfilemetadata", elementFormDefault = XmlNsForm.QUALIFIED)
package de.obleria.ideasy.sendermetadata.v1_2;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

