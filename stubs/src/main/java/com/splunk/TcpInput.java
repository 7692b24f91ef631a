package com.splunk;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the Splunk SDK class com.splunk.TcpInput: a raw TCP input, named by its port.
 */
public class TcpInput extends Input {

    TcpInput(Service service, String name) {
        super(service, name);
    }

    /** Opens a socket to the input; what is written to it is indexed. */
    public Socket attach() throws IOException {
        return new Socket(service.getHost(), Integer.parseInt(getName()));
    }
}
