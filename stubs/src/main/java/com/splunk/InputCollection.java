package com.splunk;

/**
 * Stand-in for the Splunk SDK class com.splunk.InputCollection: the data inputs of a server
 * (here the TCP inputs), looked up and created over the management port.
 */
public class InputCollection {

    private final Service service;

    InputCollection(Service service) {
        this.service = service;
    }

    /** The TCP input of that name, or null if the server has none. */
    public Input get(Object name) {
        // Only the raw TCP path is queried, so inputs of other kinds give null here; the SDK's
        // collection covers every input kind.
        int status = service.request("GET", "/services/data/inputs/" + InputKind.Tcp.getRelativePath() + "/" + name, null).status;
        return status == 200 ? new TcpInput(service, String.valueOf(name)) : null;
    }

    public Input create(String name, InputKind kind, Args inputArgs) {
        Args args = new Args();
        args.putAll(inputArgs);
        args.put("name", name);
        Service.Response response = service.request("POST", "/services/data/inputs/" + kind.getRelativePath(), args);
        if (response.status != 201) {
            throw new RuntimeException("HTTP " + response.status + ": " + response.body);
        }
        return new TcpInput(service, name);
    }
}
