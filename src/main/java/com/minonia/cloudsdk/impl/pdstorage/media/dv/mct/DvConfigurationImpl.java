/*
 * Holds the settings for the storage client in a mutable object whose setters return the same
 * instance, so calls can be chained. Numeric settings are stored boxed, so an unset value stays
 * null and its getter falls back to a class default. Endpoint, headers, sorting and destination
 * folder have no default and read as null until set. The class also builds the authorization
 * header value from a token.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct;

import java.io.File;
import java.util.Map;

public class DvConfigurationImpl implements DvConfiguration {

    private final static String TAG = "DvConfigurationImpl - ";
    private final static String AUTH_VERSION = "1.0";
    /**
     * Used by getMaxItemsInGetFolder when no value was set.
     */
    private final static int DEFAULT_MAX_ITEMS_IN_GET_FOLDER = 10000;
    /**
     * Used by getPageSize when no page size was set.
     */
    private final static int DEFAULT_MAX_PAGE_SIZE = 10;
    /**
     * Fallback for getChunkedThreshold; it is an int widened to long on return.
     */
    private final static int DEFAULT_CHUNKED_THRESHOLD = 10;

    private String mEndpoint;
    /**
     * Stored as the reference passed in, so later changes to that map show through the getter.
     */
    private Map<String, String> mAdditionalHeaders;
    /**
     * Boxed so that null can mean "not set" and trigger the default.
     */
    private Integer mMaxItemsInGetFolder;
    private Integer mMaxPageSize;
    private String mSorting;
    private File mDestinationFolder;
    private Long mChunkedThreshold;


    public DvConfigurationImpl setEndpoint(String endpoint) {
        mEndpoint = endpoint;
        return this;
    }

    @Override
    public String getEndpoint() {
        return mEndpoint;
    }

    public DvConfigurationImpl setAdditionalHeaders(Map<String, String> additionalHeaders) {
        mAdditionalHeaders = additionalHeaders;
        return this;
    }

    @Override
    public Map<String, String> getAdditionalHeaders() {
        return mAdditionalHeaders;
    }


    /**
     * Any int is kept as given; zero or negative values are not replaced by the default.
     */
    public DvConfigurationImpl setMaxItemsInGetFolder(int maxItemsInGetFolder) {
        mMaxItemsInGetFolder = maxItemsInGetFolder;
        return this;
    }

    @Override
    public int getMaxItemsInGetFolder() {
        // Returns the stored value if set, else the default of 10000.
        return mMaxItemsInGetFolder != null ? mMaxItemsInGetFolder : DEFAULT_MAX_ITEMS_IN_GET_FOLDER;
    }

    public DvConfigurationImpl setPageSize(int pageSize) {
        mMaxPageSize = pageSize;
        return this;
    }

    @Override
    public int getPageSize() {
        // A page size of 0 that was set is returned as 0, not as the default.
        return mMaxPageSize != null ? mMaxPageSize : DEFAULT_MAX_PAGE_SIZE;
    }

    public DvConfigurationImpl setSorting(String sorting) {
        this.mSorting = sorting;
        return this;
    }

    @Override
    public String getSorting() {
        // Null unless set; no default ordering is supplied here.
        return mSorting;
    }

    public DvConfigurationImpl setDestinationFolder(File destinationFolder) {
        mDestinationFolder = destinationFolder;
        return this;
    }

    @Override
    public File getDestinationFolder() {
        return mDestinationFolder;
    }

    @Override
    public String getFormattedAuthorizationHeaderValue(String authToken) {
        // With token abc the result is NWB token="abc" authVersion="1.0"; the token is inserted
        // unescaped, and a null token becomes the text null.
        return "NWB token=\"" + authToken+ "\" authVersion=\"" + AUTH_VERSION + "\"";
    }

    @Override
    public long getChunkedThreshold() {
        // The null check runs first, so an unset threshold gives the default instead of failing on
        // unboxing.
        return mChunkedThreshold != null ? mChunkedThreshold : DEFAULT_CHUNKED_THRESHOLD;
    }

    public DvConfigurationImpl setChunkedThreshold(long chunkedThreshold) {
        this.mChunkedThreshold = chunkedThreshold;
        return this;
    }
}
