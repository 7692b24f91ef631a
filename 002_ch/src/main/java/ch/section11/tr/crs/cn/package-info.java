/**
 * Puts this package's XML elements and types in the cn CRS namespace, with elements qualified.
 */
@XmlSchema(namespace = "urn:cn:crs:v1", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.section11.tr.crs.cn;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
