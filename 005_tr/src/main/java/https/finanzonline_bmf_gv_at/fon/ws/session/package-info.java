/**
 * Maps this package's JAXB types to the session namespace, local elements included.
 */
@XmlSchema(namespace = "https://finanzonline.bmf.gv.at/fon/ws/session", elementFormDefault = XmlNsForm.QUALIFIED)
package https.finanzonline_bmf_gv_at.fon.ws.session;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
