package com.splunk;

/**
 * Stand-in for the Splunk SDK class com.splunk.InputKind: the kind of a data input, which names
 * its REST path under /services/data/inputs.
 */
public final class InputKind {

    /**
     * Only Tcp is defined here; the SDK also has Monitor, Udp and others.
     */
    public static final InputKind Tcp = new InputKind("tcp/raw");

    private final String relativePath;

    private InputKind(String relativePath) {
        this.relativePath = relativePath;
    }

    String getRelativePath() {
        return relativePath;
    }
}
