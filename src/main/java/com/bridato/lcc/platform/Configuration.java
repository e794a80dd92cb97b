package com.bridato.lcc.platform;

/**
 * Named settings of an LCC client (server address, API key, HTTP behaviour flags).
 */
public interface Configuration {

    /** The value of the named setting, or null when it is not set. */
    String getValue(String key);
}
