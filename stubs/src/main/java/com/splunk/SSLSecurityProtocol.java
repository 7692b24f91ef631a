package com.splunk;

/**
 * Stand-in for the Splunk SDK enum com.splunk.SSLSecurityProtocol: the TLS version of the
 * connections to the management port.
 */
public enum SSLSecurityProtocol {
    /**
     * The SDK enum also has TLSv1, TLSv1_1 and SSLv3.
     */
    TLSv1_2("TLSv1.2");

    private final String protocol;

    SSLSecurityProtocol(String protocol) {
        this.protocol = protocol;
    }

    /** The JSSE protocol name. */
    String protocol() {
        return protocol;
    }
}
