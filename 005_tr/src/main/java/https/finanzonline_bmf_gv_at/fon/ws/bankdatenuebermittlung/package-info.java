/**
 * Maps this package's JAXB types to the bankdatenuebermittlung namespace, with local elements
 * qualified too.
 */
@XmlSchema(namespace = "https://finanzonline.bmf.gv.at/fon/ws/bankdatenuebermittlung", elementFormDefault = XmlNsForm.QUALIFIED)
package https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
