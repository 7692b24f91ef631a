/*
 * No getArray, unlike the SDK.
 */
package com.splunk;

import java.util.HashMap;

/**
 * Stand-in for the Splunk SDK class com.splunk.Event: one search result, field name to value.
 */
public class Event extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
