/*
 * Builds the final header list for a request: it keeps the caller's headers, appends the extra
 * headers from AtpAdditionalHttpParams, and then adds User-Agent, X-Client-Platform and
 * X-Client-Identifier only when no header with that exact name is already present.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.cloudsdk.impl.authentication.atp.AtpAdditionalHttpParams;
import com.minonia.cloudsdk.impl.authentication.atp.AtpHttpManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * OsgHttpManager extends AtpHttpManager to override {@link #modifyHeaders} so that the extra headers
 * of {@link AtpAdditionalHttpParams} and the client headers are added to a request.
 */
public class OsgHttpManager extends AtpHttpManager {

    private static final String TAG = "OsgHttpManager";

    public OsgHttpManager(final HttpManager httpManager, final ApiConfigManager configurationManager,
                          final Log log, final Client client) {
        super(httpManager, configurationManager, log, client);
    }

    @Override
    protected KeyValuePair[] modifyHeaders(final Object additionalParams, KeyValuePair[] headers, final String transactionId) {

        Object tmpAdditionalParams = additionalParams;
        // If the client has a platform or identifier but no params were given, an empty params
        // object is made so the client headers are still added. If both are null and no params
        // were given, the headers come back unchanged, without a User-Agent.
        if ((mClient.getPlatform() != null || mClient.getIdentifier() != null)
                && tmpAdditionalParams == null) {
            tmpAdditionalParams = new AtpAdditionalHttpParams();
        }

        // Params of any other type leave the headers unchanged.
        if (tmpAdditionalParams != null && tmpAdditionalParams instanceof AtpAdditionalHttpParams) {

            AtpAdditionalHttpParams httpParams = (AtpAdditionalHttpParams) tmpAdditionalParams;

            Vector<KeyValuePair> keyValuePairs = new Vector<KeyValuePair>();
            // The caller's headers (Content-Range, If-Match, Range) are always kept, and the
            // extra headers are added after them.
            if (headers != null) {
                keyValuePairs.addAll(Arrays.asList(headers));
            }
            if (httpParams.getExtraHeaders().size() > 0) {
                Iterator<KeyValuePair> iterator = httpParams.getExtraHeaders().iterator();
                while (iterator.hasNext()) {
                    KeyValuePair keyValuePair = iterator.next();
                    keyValuePairs.add(keyValuePair);
                }
            }

            // The name check is an exact, case-sensitive match, so an extra header named
            // "User-Agent" wins over the client's value, while "user-agent" would not match and
            // both would be sent.
            addHeaderFieldIfNotAlreadyAdded(keyValuePairs, "User-Agent", mClient.getUserAgent());

            if(mClient.getPlatform() != null) {
                addHeaderFieldIfNotAlreadyAdded(keyValuePairs, "X-Client-Platform", mClient.getPlatform());
            }
            if(mClient.getIdentifier() != null) {
                addHeaderFieldIfNotAlreadyAdded(keyValuePairs, "X-Client-Identifier", mClient.getIdentifier());
            }
            if (keyValuePairs.size() > 0) {
                headers = new KeyValuePair[keyValuePairs.size()];
                keyValuePairs.copyInto(headers);
            }
        }
        return headers;
    }

    /**
     * A linear scan that stops at the first header whose key equals the name; the value is never
     * compared.
     */
    private void addHeaderFieldIfNotAlreadyAdded(final Vector<KeyValuePair> keyValuePairs,
                                                 final String key, final String value) {
        boolean fieldAlreadyAdded = false;
        for (KeyValuePair keyValuePair : keyValuePairs) {
            if (key.equals(keyValuePair.getKey())) {
                fieldAlreadyAdded = true;
                break;
            }
        }
        if (!fieldAlreadyAdded) {
            keyValuePairs.add(new KeyValuePair(key, value));
        }
    }


}
