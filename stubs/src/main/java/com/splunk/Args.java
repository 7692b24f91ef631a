/*
 * Lacks the SDK's add and create helpers.
 */
package com.splunk;

import java.util.HashMap;

/**
 * Stand-in for the Splunk SDK class com.splunk.Args (the SDK is not served by Maven Central):
 * named arguments of a request, sent as form fields.
 */
public class Args extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public Args() {
    }
}
