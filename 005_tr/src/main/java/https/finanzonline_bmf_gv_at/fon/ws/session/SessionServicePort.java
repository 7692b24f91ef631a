/*
 * Service endpoint interface for the session service. A LoginResponse's id goes into the
 * LogoutRequest that ends that session, so logout follows login.
 */
package https.finanzonline_bmf_gv_at.fon.ws.session;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Port of the FinanzOnline session service: login opens a session, logout ends it.
 */
@WebService(name = "sessionServicePort", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/session")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface SessionServicePort {

    @WebMethod(action = "login")
    @WebResult(name = "loginResponse", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/session", partName = "parameters")
    LoginResponse login(
        @WebParam(name = "loginRequest", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/session", partName = "parameters")
        LoginRequest parameters);

    @WebMethod(action = "logout")
    @WebResult(name = "logoutResponse", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/session", partName = "parameters")
    LogoutResponse logout(
        @WebParam(name = "logoutRequest", targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/session", partName = "parameters")
        LogoutRequest parameters);

}
