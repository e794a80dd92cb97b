/*
 * Holds the configuration, URL, HTTP helpers and dispatcher that NMMessengerOperation reads when
 * it builds its request; getServer exposes the private server value.
 */
package com.bridato.lcc.nm;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTDispatcher;

public class NMOperationFactory {
    Configuration configuration;
    String serverUrl;
    private String server;
    HttpUtils httpUtils;
    RESTDispatcher dispatcher;

    public final String getServer(){
        return server;    
    }

}
