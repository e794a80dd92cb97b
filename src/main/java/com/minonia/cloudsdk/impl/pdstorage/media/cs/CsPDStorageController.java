/*
 * Routes groupspace and share actions to short-lived operation objects, each given a Retrofit
 * client for the CS address. init sets up the shared log, configuration managers, download-folder
 * configuration and auth helper. It must finish before any client is built, because clients read
 * the CS address and the authorization format from that state. XML clients (CsApi) serve retrieve,
 * rename, link, leave and delete, and JSON clients (CsApiJson) serve token refresh and member
 * updates. In every case the id of the passed access info selects whose access token the client
 * sends.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDCloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceLinkKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuth;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.DeleteShareOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.GetGroupSpaceAuthMultiOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.GetGroupspaceCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.LeaveGroupSpaceOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.LinkGroupSpaceOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.RenameGroupspaceCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.operations.UpdateGroupSpaceMembersOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfigurationImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.io.File;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;
import retrofit.converter.SimpleXMLConverter;

public class CsPDStorageController implements IPDCloudShareController {
    private static final String TAG = "DVPDStorageManager";
    /**
     * Kept as the application context, so the controller does not hold on to a shorter-lived one.
     */
    final private Context mContext;
    protected Log mLog;

    protected ApiConfigManager mApiConfigManager;
    /**
     * Formats the Authorization header value for every authorized request and carries the download
     * folder.
     */
    protected DvConfigurationImpl mDvConfiguration;
    protected CloudAuthHelper mCloudAuthHelper;
    protected CloudSDKConfigurationManager mCloudSDKConfigurationManager;

    /**
     * This boolean is used to verify if the debug is on
     */
    protected static final boolean LOCAL_DEBUG = true;

    /**
     * init runs before mContext is set, so init and any override of it must not use mContext.
     */
    public CsPDStorageController(Context context) {
        init(context);
        mContext = context.getApplicationContext();
    }

    protected void init(Context context) {
        mLog = CloudSDKShareObjectImpl.getInstance().getLog();
        mCloudSDKConfigurationManager = ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager());
        mApiConfigManager = mCloudSDKConfigurationManager.getApiConfigManager();
        // The download folder is read only once, here, so the File stays fixed for the
        // controller's lifetime.
        mDvConfiguration = new DvConfigurationImpl().setDestinationFolder(new File(mApiConfigManager.getDownloadFolder()));
        mCloudAuthHelper = new CloudAuthHelper(mLog);
    }

    /**
     * The argument is the owner id whose access token is sent, and responses are read as XML.
     */
    protected CsApi getCsApi(String accessInfo) {
        return getRestAdapterBuilder(mApiConfigManager.getCsAddr(), false, accessInfo).create(CsApi.class);
    }

    /**
     * Works like getCsApi but converts with Gson for the JSON endpoints; the argument is again the
     * owner id.
     */
    public CsApiJson getCsApiJson(String owner) {
        return getRestAdapterBuilder(mApiConfigManager.getCsAddr(), true, owner).create(CsApiJson.class);
    }

    /**
     * Authorized by default, so every request carries the owner's access token.
     */
    private RestAdapter getRestAdapterBuilder(String endpoint, boolean json, final String owner) {
        return getRestAdapterBuilder(endpoint, json, owner, true);
    }

    private RestAdapter getRestAdapterBuilder(String endpoint, boolean json, final String owner,
            final boolean authorize) {
        return new RestAdapter.Builder().setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Platform headers go on each request, whether or not it is authorized.
                CloudSDKShareObjectImpl.getInstance().getClient().setPlatformHeaders(request);
                if (authorize) {
                    // The token is fetched each time a request is sent, not when the adapter is
                    // built.
                    IAuthenticationManagerEx authManager = (IAuthenticationManagerEx) CloudSDK.getInstance()
                            .getAuthenticationManager();
                    request.addHeader("Authorization", mDvConfiguration.getFormattedAuthorizationHeaderValue(
                            authManager.getAccessToken(owner)));
                }

            }
        }).setEndpoint(endpoint)
                // link and leave are PUTs without a body, which the OkHttp client refuses to send
                .setClient(new UrlConnectionClient())
                .setConverter(json ? new GsonConverter(new Gson()) : new SimpleXMLConverter())
                .setLogLevel(LOCAL_DEBUG ? RestAdapter.LogLevel.NONE : RestAdapter.LogLevel.NONE).build();
    }

    public String getTag() {
        return TAG;
    }

    /**
     * True only when url has a host equal, ignoring case, to the configured CS address host; a url
     * without a host, such as a bare path, gives false.
     */
    private boolean isCsHost(String url) {
        String host = Uri.parse(url).getHost();
        String csHost = Uri.parse(mApiConfigManager.getCsAddr()).getHost();
        return host != null && host.equalsIgnoreCase(csHost);
    }

    @Override
    public IPDGroupspaceItem renameGroupspace(PDGroupspaceItem pdGroupspaceItem,
            IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> pdStorageCallback, IAccessInfo accessInfo) {

        // A null item yields null without a request; the callback is not used, and the result is
        // returned directly.
        PDGroupspaceItem pdGroupspaceItem_ = null;

        if (pdGroupspaceItem != null) {
            CsApi api = getCsApi(accessInfo.getId());
            RenameGroupspaceCloudOperation registerClientOperation =
                    new RenameGroupspaceCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, api, accessInfo);
            pdGroupspaceItem_ = registerClientOperation.execute(pdGroupspaceItem);
        }
        return pdGroupspaceItem_;
    }

    @NonNull
    @Override
    public IPDGroupspaceItem retrieveGroupspace(@NonNull PDGroupspaceKey groupspaceKey,
            @Nullable IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> pdStorageCallback,
            IAccessInfo accessInfo) {

        PDGroupspaceItem result = null;
        // A null key likewise yields null without any request.
        if (groupspaceKey != null) {
            CsApi api = getCsApi(accessInfo.getId());
            GetGroupspaceCloudOperation operationOperation =
                    new GetGroupspaceCloudOperation(mLog, mDvConfiguration, mCloudAuthHelper, api, accessInfo);
            result = operationOperation.execute(groupspaceKey);
        }
        return result;
    }

    @Override
    public List<ShareAuth> refreshGroupspaceTokens(final List<IPDGroupspaceItem> groupspaceItems,
            IAccessInfo accessInfo) {
        // One JSON request covers all items, and matching items get their share token set in
        // place; the returned list is whatever the reply held, possibly null.
        GetGroupSpaceAuthMultiOperation operation =
                new GetGroupSpaceAuthMultiOperation(mLog, mCloudAuthHelper, getCsApiJson(accessInfo.getId()));
        return operation.execute(groupspaceItems);
    }

    @Override
    public IPDGroupspaceItem link(@NonNull PDGroupspaceLinkKey groupspaceLinkKey, IAccessInfo accessInfo) {
        String servicePoint = groupspaceLinkKey.getPath();
        boolean useCsAddr = !servicePoint.startsWith("http://") &&
                !servicePoint.startsWith("https://");
        // A full URL gets its own adapter, which adds the Authorization header only if the URL's
        // host is the CS host, so the token is never sent to another host.
        CsApi csApi = useCsAddr ? getCsApi(accessInfo.getId()) :
                getRestAdapterBuilder(servicePoint, false, accessInfo.getId(), isCsHost(servicePoint))
                        .create(CsApi.class);
        // !useCsAddr tells the operation that the endpoint already is the link, so it sends no
        // path.
        LinkGroupSpaceOperation operation = new LinkGroupSpaceOperation(mLog, mCloudAuthHelper, csApi, !useCsAddr,
                accessInfo);
        return operation.execute(groupspaceLinkKey);
    }

    @Override
    public IPDGroupspaceItem leave(@NonNull PDGroupspaceKey groupspaceKey, IAccessInfo accessInfo) {
        LeaveGroupSpaceOperation operation = new LeaveGroupSpaceOperation(mLog, mCloudAuthHelper,
                getCsApi(accessInfo.getId()), accessInfo);
        // Only the key's path reaches the server, and the returned item is a blank one whatever
        // the server replied.
        return operation.execute(groupspaceKey.getPath());
    }

    /**
     * Returns nothing; a failed deletion is reported to the callback's onError, with null
     * operation id and key.
     */
    @Override
    public void deleteShare(String ShareId, IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> pdStorageCallback,
            IAccessInfo accessInfo) {
        // make API call to delete the data for the groupspace given
        DeleteShareOperation operation = new DeleteShareOperation(mLog, mCloudAuthHelper, getCsApi(accessInfo.getId()),
                accessInfo);
        try {
            // Boolean.TRUE.equals maps both false and null to failure, which becomes
            // OPERATION_FAILED.
            if (!Boolean.TRUE.equals(operation.execute(ShareId))) {
                throw new PDStorageManagerException(PDStorageManagerException.ErrorCode.OPERATION_FAILED);
            }
        } catch (Exception e) {
            // execute throws its PDStorageManagerException without declaring it
            if (pdStorageCallback != null) {
                // Other exceptions are wrapped; with a null callback the failure is dropped and
                // the method just returns.
                pdStorageCallback.onError(null, null, e instanceof PDStorageManagerException
                        ? (PDStorageManagerException) e : new PDStorageManagerException(e));
            }
        }
    }

    @Override
    public boolean updateShareMembers(IPDGroupspaceItem groupSpaceItem,
            List<IPDMemberItem> memberItemList,
            IAccessInfo accessInfo) {
        UpdateGroupSpaceMembersOperation operation = new UpdateGroupSpaceMembersOperation(
                mLog,
                mCloudAuthHelper,
                getCsApiJson(accessInfo.getId()),
                groupSpaceItem);
        List<IPDMemberItem> memList = operation.execute(memberItemList);
        // True when the operation returns at least one member; an empty list gives false.
        return memList.size() > 0;
    }

}
