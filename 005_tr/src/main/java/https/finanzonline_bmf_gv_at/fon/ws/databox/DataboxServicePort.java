/*
 * Service endpoint interface of the data box service. A caller lists entries with getDatabox, then
 * passes an entry's applkey in a GetDataboxEntryRequest to getDataboxEntry to fetch that entry's
 * content.
 */
package https.finanzonline_bmf_gv_at.fon.ws.databox;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Port of the FinanzOnline data box service: list the entries, fetch one entry.
 */
@WebService(name = "databoxServicePort", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/databox")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface DataboxServicePort {

    @WebMethod(action = "getDatabox")
    @WebResult(name = "getDataboxResponse", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/databox", partName = "parameters")
    GetDataboxResponse getDatabox(
        @WebParam(name = "getDataboxRequest", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/databox", partName = "parameters")
        GetDataboxRequest parameters);

    @WebMethod(action = "getDataboxEntry")
    @WebResult(name = "getDataboxEntryResponse", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/databox", partName = "parameters")
    GetDataboxEntryResponse getDataboxEntry(
        @WebParam(name = "getDataboxEntryRequest", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/databox", partName = "parameters")
        GetDataboxEntryRequest parameters);

}
