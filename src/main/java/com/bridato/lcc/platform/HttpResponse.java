package com.bridato.lcc.platform;

import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP answer as the REST layer reads it.
 */
public interface HttpResponse {

    int getStatusCode();

    KeyValuePair[] getHeaders();

    InputStream getInputStream() throws IOException;
}
