/*
 * JAX-WS service endpoint interface with the single upload operation of the FinanzOnline bank data
 * upload service.
 */
package https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Port of the FinanzOnline bank data upload service.
 */
@WebService(name = "bankdatenUebermittlungPort", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/bankdatenuebermittlung")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface BankdatenUebermittlungPort {

    /**
     * BARE style sends the request object as the whole SOAP body element and reads the response
     * element back as the result; the SOAPAction is upload.
     */
    @WebMethod(action = "upload")
    @WebResult(name = "bankdatenUebermittlungResponse", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/bankdatenuebermittlung", partName = "parameters")
    BankdatenUebermittlungResponse upload(
        @WebParam(name = "bankdatenUebermittlungRequest", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/bankdatenuebermittlung", partName = "parameters")
        BankdatenUebermittlungRequest parameters);

}
