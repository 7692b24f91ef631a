/*
 * Unlike the SDK's ServiceArgs, this has no setScheme, setApp or setOwner.
 */
package com.splunk;

/**
 * Stand-in for the Splunk SDK class com.splunk.ServiceArgs: where and as whom
 * {@link Service#connect} logs in (scheme https unless "scheme" is given).
 */
public class ServiceArgs extends Args {

    private static final long serialVersionUID = 1L;

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setHost(String host) {
        put("host", host);
    }

    public void setPort(int port) {
        put("port", port);
    }
}
