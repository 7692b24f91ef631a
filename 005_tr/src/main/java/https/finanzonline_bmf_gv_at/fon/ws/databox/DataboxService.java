/*
 * JAX-WS client entry point for the data box service. The constructor reads the WSDL at the given
 * URL, and getDatabox turns its port into a typed DataboxServicePort proxy.
 */
package https.finanzonline_bmf_gv_at.fon.ws.databox;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client view of the FinanzOnline data box service, built from the WSDL the server publishes.
 */
@WebServiceClient(name = "databoxService", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/databox")
public class DataboxService extends Service {

    /**
     * These names must match the service and port names in that WSDL, or creating the service or
     * the port fails.
     */
    public static final QName SERVICE = new QName("https://finanzonline.bmf.gv.at/fon/ws/databox", "databoxService");
    public static final QName DATABOX_PORT = new QName("https://finanzonline.bmf.gv.at/fon/ws/databox", "databoxServicePort");

    public DataboxService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    @WebEndpoint(name = "databoxServicePort")
    public DataboxServicePort getDatabox() {
        return super.getPort(DATABOX_PORT, DataboxServicePort.class);
    }

}
