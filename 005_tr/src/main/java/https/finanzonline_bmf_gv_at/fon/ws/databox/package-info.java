/**
 * Maps this package's JAXB types to the databox namespace, local elements included.
 */
@XmlSchema(namespace = "https://finanzonline.bmf.gv.at/fon/ws/databox", elementFormDefault = XmlNsForm.QUALIFIED)
package https.finanzonline_bmf_gv_at.fon.ws.databox;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
