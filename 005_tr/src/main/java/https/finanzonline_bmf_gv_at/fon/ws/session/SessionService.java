/*
 * JAX-WS client entry point for the session service. The constructor loads the WSDL from the given
 * URL, and getSession builds a SessionServicePort proxy for its port.
 */
package https.finanzonline_bmf_gv_at.fon.ws.session;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Client view of the FinanzOnline session service, built from the WSDL the server publishes.
 */
@WebServiceClient(name = "sessionService", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/session")
public class SessionService extends Service {

    /**
     * These names must equal the service and port names in that WSDL; a mismatch makes the Service
     * constructor or getPort fail.
     */
    public static final QName SERVICE = new QName("https://finanzonline.bmf.gv.at/fon/ws/session", "sessionService");
    public static final QName SESSION_PORT = new QName("https://finanzonline.bmf.gv.at/fon/ws/session", "sessionServicePort");

    public SessionService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    @WebEndpoint(name = "sessionServicePort")
    public SessionServicePort getSession() {
        return super.getPort(SESSION_PORT, SessionServicePort.class);
    }

}
