/*
 * JAX-WS Service subclass that reads the WSDL at the given location and hands out proxies for the
 * upload port.
 */
package https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client view of the FinanzOnline bank data upload service, built from the WSDL the server publishes.
 */
@WebServiceClient(name = "bankdatenUebermittlungService", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/bankdatenuebermittlung")
public class BankdatenUebermittlungService extends Service {

    /**
     * Both names have to match the service and the port in the WSDL, otherwise construction or
     * getPort fails.
     */
    public static final QName SERVICE = new QName("https://finanzonline.bmf.gv.at/fon/ws/bankdatenuebermittlung", "bankdatenUebermittlungService");
    public static final QName UPLOAD_PORT = new QName("https://finanzonline.bmf.gv.at/fon/ws/bankdatenuebermittlung", "bankdatenUebermittlungPort");

    public BankdatenUebermittlungService(URL wsdlLocation) {
        // The WSDL is read here, so a location that cannot be reached fails at construction.
        super(wsdlLocation, SERVICE);
    }

    @WebEndpoint(name = "bankdatenUebermittlungPort")
    public BankdatenUebermittlungPort getBankdatenUebermittlung() {
        // Every call creates a new proxy.
        return super.getPort(UPLOAD_PORT, BankdatenUebermittlungPort.class);
    }

}
