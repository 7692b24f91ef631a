package com.splunk;

/**
 * Stand-in for the Splunk SDK class com.splunk.Input: one data input of a server, by name.
 */
public class Input {

    /**
     * The SDK's Input also offers getKind and other entity getters.
     */
    protected final Service service;
    private final String name;

    Input(Service service, String name) {
        this.service = service;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
