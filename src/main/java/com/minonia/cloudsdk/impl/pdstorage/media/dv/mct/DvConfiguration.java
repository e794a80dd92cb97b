package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct;

import java.io.File;
import java.util.Map;

/**
 * Settings of the Retrofit DV client: the service address, extra headers, folder paging limits,
 * sorting, the download folder, the chunked-upload threshold and the form of the Authorization
 * header. DvConfigurationImpl is the fluent implementation.
 */
public interface DvConfiguration {

    String getEndpoint();

    Map<String, String> getAdditionalHeaders();

    int getMaxItemsInGetFolder();

    int getPageSize();

    String getSorting();

    File getDestinationFolder();

    String getFormattedAuthorizationHeaderValue(String authToken);

    long getChunkedThreshold();
}
