/*
 * Fetches one page of the signed-in user's playlist definitions with an HTTP GET and turns the
 * CloudSDK's parsed reply into the app's model types. getPlaylistDefinitions builds the address
 * and query variables from the SDK configuration and the given parameters. It parses a 200 reply
 * with the SDK's XML playlist parser and hands the result to toModel, which rewrites each item
 * into a vault path. A 401 or 403 on the first attempt refreshes the token and repeats the
 * request, and every other failure leaves as a ModelException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dvext.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinition;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactoryImpl;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;
import com.minonia.cloudsdk.utils.transport.http.HttpResponseData;
import com.minonia.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the user's albums and playlists (playlist definitions) from the DV-ext service, over the
 * CloudSDK's HTTP request and with its playlist parser. A 401 or 403 refreshes the access token
 * and the request is made once more.
 */
@Singleton
public class PlaylistDefinitionManager {

    private static final String TAG = "PlaylistDefinitionManager";

    private final Log log;

    @Inject
    public PlaylistDefinitionManager(Log log) {
        this.log = log;
    }

    public PlaylistDefinitions getPlaylistDefinitions(PlaylistDefinitionParameters parameters) throws ModelException {
        // Both instances must exist before any request, since the configuration, the
        // authentication manager, the converter and the HTTP transport all come from them.
        CloudSDK cloudSDK = CloudSDK.getInstance();
        ICloudSDKShareObject shareObject = CloudSDKShareObjectImpl.getInstance();
        if (cloudSDK == null || shareObject == null) {
            throw new ModelException("err_illegalargument", "CloudSDK is not created");
        }
        ApiConfigManager config = ((CloudSDKConfigurationManager) cloudSDK.getConfigurationManager()).getApiConfigManager();
        IAuthenticationManager authenticationManager = cloudSDK.getAuthenticationManager();
        HttpRequest httpRequest = shareObject.getHttpRequest();
        try {
            ((IAuthenticationManagerEx) authenticationManager).getAuthTokenIfNeeded();
            // Runs at most two passes. The first may end in a token refresh. The second either
            // returns the parsed page or throws, because its attempt number is 1 and a 401 or 403
            // no longer takes the refresh branch.
            for (int attempt = 0; attempt < 2; attempt++) {
                // Rebuilt on every pass, so after a refresh the user id is read from the
                // authentication info again.
                String url = config.getDvextAddr() + config.getUriUser()
                        + authenticationManager.getAuthenticationInfo().getUserid() + config.getSearchPlaylist();
                HttpRequestData request = new HttpRequestData(shareObject.getConverter(), url);
                request.addHttpHeader(config.getHeaderAcceptName(), config.getHeaderAcceptValueDvext());
                request.addVar(config.getSearchType(), parameters.getType());
                // Start and count are sent boxed; with the parameter defaults the query asks for
                // start 1 and count 0.
                request.addVar(config.getSearchStart(), Integer.valueOf(parameters.getStart()));
                request.addVar(config.getSearchCount(), Integer.valueOf(parameters.getCount()));
                request.addVar(config.getSearchHideexpired(), parameters.isHideExpired());
                HttpResponseData response = httpRequest.get(request);
                try {
                    int status = response.getResponseCode();
                    // Only the first pass may refresh. For example, a 403 followed by another 403
                    // ends with ModelException(403) on the second pass.
                    if ((status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) && attempt == 0) {
                        ((IAuthenticationManagerEx) authenticationManager).refreshAccessTokenEx("1", true, null);
                        continue;
                    }
                    if (status != HttpURLConnection.HTTP_OK) {
                        throw new ModelException(status);
                    }
                    // The SDK's reply type shares its simple name with the returned model type, so
                    // it is written out in full here.
                    com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions parsed =
                            new XmlPlaylistParserFactoryImpl(shareObject.getConverter(), log, config)
                                    .newXmlPlaylistParser(response.getInputStream()).parsePlaylistDefinitions();
                    return toModel(parsed);
                } finally {
                    // Closes the response on every way out of the pass: the continue after a
                    // refresh, a non-200 throw, a parse failure and the normal return.
                    httpRequest.closeInputStream(response);
                }
            }
            throw new ModelException("err_cannot_login");
        } catch (CloudSDKException e) {
            // SDK failures, including those thrown by the token calls, are wrapped as they are;
            // I/O and XML-pull failures get the err_io and err_xml keys with their message.
            throw new ModelException(e);
        } catch (java.io.IOException e) {
            throw new ModelException("err_io", e.getMessage(), e);
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new ModelException("err_xml", e.getMessage(), e);
        }
    }

    /**
     * Copies each SDK definition into a new model definition, keeping the reply's order. A null
     * definition list gives an empty page, and the total count is passed through unchanged.
     */
    private static PlaylistDefinitions toModel(com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions parsed) {
        List<PlaylistDefinition> definitions = new ArrayList<PlaylistDefinition>();
        if (parsed.getPlaylistDefinitions() != null) {
            for (com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition definition : parsed.getPlaylistDefinitions()) {
                List<String> items = new ArrayList<String>();
                if (definition.getItemsName() != null) {
                    for (String item : definition.getItemsName()) {
                        // Only the exact text %2F is turned into a slash, and a leading slash is
                        // added when missing. For example, "Photos%2Fa.jpg" becomes
                        // "/Photos/a.jpg", while "/b.jpg" stays as it is.
                        String path = item.replace("%2F", "/");
                        items.add(path.startsWith("/") ? path : "/" + path);
                    }
                }
                definitions.add(new PlaylistDefinition(definition.getUid(), definition.getName(),
                        definition.getCreationDate(), items, definition.getSystemAttributes()));
            }
        }
        return new PlaylistDefinitions(definitions, parsed.getTotalCount());
    }
}
