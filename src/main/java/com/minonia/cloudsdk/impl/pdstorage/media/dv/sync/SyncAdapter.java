/*
 * Mirrors the remote vault repositories and their file listings into a local SQLite database as an
 * Android sync adapter. onPerformSync opens one transaction and then takes one of two paths. With
 * no repository named in the extras, it syncs every server repository and first removes local
 * repositories of type "DFN" that the server no longer lists. With a repository named, it syncs
 * only that one and then refreshes its repository row. Each repository gets a delta sync from its
 * stored version when one exists; otherwise, or when no delta comes back, any local rows for it
 * are dropped and the full listing is stored. Both paths turn a Commands response into deletes,
 * then folder rows, then file rows, and save the response etag as the new version, while
 * broadcasts announce start, success with a change count, or failure with the SyncResult.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.Attribute;
import com.bridato.lcc.dv.model.Commands;
import com.bridato.lcc.dv.model.Delete;
import com.bridato.lcc.dv.model.Files;
import com.bridato.lcc.dv.model.StoreFile;
import com.bridato.lcc.dv.model.StoreFolder;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.atp.AtpAdditionalHttpParams;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.DVOperationFactory;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfigurationImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.GetRepositoryCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.RepoListCloudOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultDatabase;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.utils.ContentPermission;
import com.minonia.cloudsdk.utils.ContentValuesBuilder;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.converter.SimpleXMLConverter;

/**
 * The compiled insert statement and the date formatters are created once per instance and reused
 * by every sync this adapter runs; the other fields are fixed in the constructor.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter implements SystemAttributeKeys {

    /**
     * Response header whose value becomes the repository's stored version after a full or changes
     * listing; getServerRepositoryVersion matches it without regard to case.
     */
    public static final String X_VAULT_REPOSITORY_ETAG = "x-vault-repository-etag";

    public static final String TAG = "SyncAdapter";

    /**
     * HTTP 412 Precondition Failed. When an LCC operation fails with this status, fullSync and
     * deltaSync carry on with an empty Commands instead of aborting the sync.
     */
    public static final int PRECONDITION_FAILED = 412;

    private final DvOperationExecutor mDvOperationExecutor;

    private final DVOperationFactory mDvOperationFactory;

    private final Log mLog;

    private final VaultDatabase mVaultDatabase;

    private final VaultContract mVaultContract;

    private final ContentResolver mContentResolver;

    /**
     * Number of paths sent per metadata request in syncContentPermissions. The batch size is
     * checked right after an add, so a value of 0 or less never triggers a batch inside the loop
     * and all paths go out in the single request at the end.
     */
    private final int mPageSize;

    /**
     * getMediaType tests a file's extension with List.contains, so a configured entry must equal
     * the extension exactly, case included.
     */
    private final List<String> mDocumentExtensions;

    /**
     * When true, each synced repository also gets a second pass that fills the contentPermissions
     * columns of its files.
     */
    private final boolean mShowCopyrightIcon;

    /**
     * Stored as timelineDate when a file has no Timeline-Date attribute or when the parsed time is
     * zero or earlier.
     */
    private final long mTimelineDateUnknown;

	protected CloudAuthHelper mCloudAuthHelper;
	protected ApiConfigManager mApiConfigManager;
	protected DvConfigurationImpl mDvConfiguration;

    /**
     * storeFile binds these 21 placeholders in column order. Placeholders left unbound after
     * clearBindings insert NULL. In SQLite, INSERT OR REPLACE deletes any existing row that
     * conflicts on a unique or primary key before inserting the new one.
     */
    private static final String INSERT_FILE_SQL = "INSERT OR REPLACE INTO file "
            + "(parentPath,name, extension, file, contentToken, size, repository, mimeType,"
            + " mediaType, timelineDate, width, height, artist, album, title, track, genre,"
            + " duration, versionCreated, checksum, favorite) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Matches the deleted path's own row, split into parent path and name.
     */
    private static final String DELETE_SELECTION_1 = "repository=? AND parentPath=? AND name=?";

    /**
     * Matches the direct children of the deleted path, whose parentPath equals it.
     */
    private static final String DELETE_SELECTION_2 = "repository=? AND parentPath=?";

    /**
     * Matches deeper descendants. GLOB is case-sensitive and treats *, ? and [ as wildcards, which
     * is why processDelete passes the path through escapeGlob.
     */
    private static final String DELETE_SELECTION_3 = "repository=? AND parentPath GLOB ?";

    /**
     * Selects the files (file=1) of one repository that have no permission data yet, or whose
     * detail still holds the PENDING ordinal. Enum ordinals are stored, so reordering
     * ContentPermission.Detail would change the meaning of rows already saved.
     */
    private static final String SELECT_MISSING_CONTENT_PERMISSIONS = "file=1 AND repository=? AND ((contentPermissions IS NULL AND contentPermissionsDetail IS NULL) OR (contentPermissionsDetail="
            + ContentPermission.Detail.PENDING.ordinal() + "))";

    /**
     * The last pattern stringDateToDate tries, for values that carry only month, day and year.
     */
    private static final String US_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Sent as the X-Vault-Response-Transformation header value when getFiles requests file
     * metadata.
     */
    public static final String FILE_METADATA_GET_CONTENT_PERMISSION = "fileMetadataGetContentPermission";

    /**
     * Tried in list order by stringDateToDate, and the first pattern that parses wins.
     */
    private List<SimpleDateFormat> mListOfDateFormaters;

    /**
     * Compiled from the first database passed to getInsertFileSQLiteStatement and then reused for
     * every file row this instance stores.
     */
    private SQLiteStatement mInsertFileSQLiteStatement;

    private VaultSyncManager mVaultSyncManager;

    public SyncAdapter(final Context context, final DvOperationExecutor dvOperationExecutor,
            final ContentResolver contentResolver,
            final DVOperationFactory dvOperationFactory, final ApiConfigManager config,
            final Log log, final VaultDatabase vaultDatabase, final VaultContract vaultContract) {
        // Passing true for autoInitialize lets AbstractThreadedSyncAdapter handle initialization
        // requests itself, marking the account syncable for the authority.
        super(context, true);
        mDvOperationExecutor = dvOperationExecutor;
        mContentResolver = contentResolver;
        mDvOperationFactory = dvOperationFactory;
        mLog = log;
        mVaultDatabase = vaultDatabase;
        mVaultContract = vaultContract;
        mPageSize = config.getPageBrowseAllFiles();
        // String.split drops trailing empty strings, so "pdf,doc," yields just "pdf" and "doc".
        mDocumentExtensions = Arrays.asList(config.getDocumentFileExtensions().split(","));

        // Must run before any sync, because stringDateToDate iterates the list this call fills.
        initDateFormatters();

        mShowCopyrightIcon = config.showCopyrightIcon();

        mTimelineDateUnknown = config.getTimelineDateUnknown();

        mApiConfigManager = config;
        // Only the destination folder is set here; getDvApi sets the endpoint from configuration
        // each time it builds an API.
        mDvConfiguration = new DvConfigurationImpl()
		.setDestinationFolder(new File(mApiConfigManager.getDownloadFolder()));
        mCloudAuthHelper = new CloudAuthHelper(mLog);
    }

	/**
	 * The endpoint is reread from configuration on every call. Each request carries the account's
	 * current access token in the formatted Authorization header. With LogLevel.NONE, Retrofit logs
	 * no request, including that header.
	 */
	protected DvApi getDvApi(final String accountId) {
    		mDvConfiguration.setEndpoint(mApiConfigManager.getDvAddr());
    		RestAdapter restAdapter = new RestAdapter.Builder()
    		.setRequestInterceptor(
    				new RequestInterceptor() {
    					@Override
    					public void intercept(RequestFacade request) {
    						// The access token is looked up inside intercept, so it is fetched for
    						// every request rather than once when the adapter is built.
    						request.addHeader("Authorization", mDvConfiguration.getFormattedAuthorizationHeaderValue(
    								((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getAccessToken(accountId)));
    					}
    				})
    				.setEndpoint(
    						mDvConfiguration.getEndpoint())
    						.setConverter(new SimpleXMLConverter())
    						.setLogLevel(LogLevel.NONE).build();
    		// A new RestAdapter and DvApi are built on every call; nothing is cached between
    		// getServerRepositories and getRepository.
    		DvApi dvApi = restAdapter.create(DvApi.class);
    		return dvApi;
    	}

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, final SyncResult result) {
        // The start broadcast goes out before any authentication check, so receivers see a start
        // even for a sync that fails at once.
        Intent intentVaultSyncStarted = new Intent("com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED");
        if (extras != null && extras.containsKey("vault_sync_requested_timestamp")) {
            intentVaultSyncStarted.putExtra("vault_sync_requested_timestamp", extras.getLong("vault_sync_requested_timestamp"));
        }
        intentVaultSyncStarted.putExtra("vault_sync_started_timestamp", System.currentTimeMillis());
        getContext().sendBroadcast(intentVaultSyncStarted);
		
        IAuthenticationManager authenticationManager = CloudSDK
                .getInstance().getAuthenticationManager();
        boolean isSynchronizationSuccessful = false;
        // Without authentication info no database work is done, and the flag stays false so the
        // failure broadcast is sent.
        if (authenticationManager.getAuthenticationInfo() == null) {
            isSynchronizationSuccessful = false;
        } else {
            // If no writable database is returned, the flag also stays false and the failure
            // broadcast is sent.
            SQLiteDatabase db = mVaultDatabase.getWritableDatabase(); 
            if (db != null) {
                try {
                    // Start an transaction
                    beginTransaction(db);
                    String repositoryName = (String) extras.get("vault_sync_repo");
                    // An empty name or the value "1" selects the sync of every server repository;
                    // any other name syncs only that repository.
                    if (TextUtils.isEmpty(repositoryName) || repositoryName.equalsIgnoreCase("1")) {
                        // Start sync
                        sync(result, db);
                    } else
                    {
                        // When no access info exists for the named repository, or its owner is
                        // empty, nothing is synced, but the transaction still commits and success
                        // is broadcast.
                        IAccessInfo accessInfo = authenticationManager.getAuthenticationInfo()
                                .getAccessInfo(repositoryName);
                        if (accessInfo != null
                                && authenticationManager.getAuthenticationInfo()
                                        .getAccessInfo(repositoryName) != null) {
                            String userId = authenticationManager.getAuthenticationInfo()
                                    .getAccessInfo(repositoryName).getOwner();
                            if (accessInfo != null && !TextUtils.isEmpty(userId)) {
                                // Runs before getRepository because a full sync inserts the
                                // repository row that getRepository's update by name then
                                // refreshes with usage, size, type and last-modified values.
                                syncRepository(result, db, repositoryName, accessInfo, userId);
                                getRepository(db, repositoryName, accessInfo, userId);
                            }
                        }
                    }
                    // Reached only when every step above completed. Any exception skips this call,
                    // so endTransaction rolls back every change made during this sync.
                    db.setTransactionSuccessful();

                    // notify observers registered on the base content uri
                    mContentResolver.notifyChange(mVaultContract.getBaseContentUri(), null, false /* syncToNetwork */);
                    isSynchronizationSuccessful = true;
                } catch (final MalformedURLException e) {
                    // MalformedURLException is a subclass of IOException, so it must be caught
                    // first to be counted as a parse error rather than an I/O error.
                    result.stats.numParseExceptions++;
                } catch (final IOException e) {
                    result.stats.numIoExceptions++;
                } catch (final XmlPullParserException e) {
                    result.stats.numParseExceptions++;
                } catch (final ParseException e) {
                    result.stats.numParseExceptions++;
                } catch (final RemoteException e) {
                    // RuntimeExceptions raised by fullSync, deltaSync or storeFile, and the
                    // CloudSDKException from sync, reach the generic catch below, where they are
                    // likewise recorded as database errors.
                    result.databaseError = true;
                } catch (final OperationApplicationException e) {
                    result.databaseError = true;
                } catch (final Exception e) {
                    result.databaseError = true;
                }

                finally {
                    // Runs on every path, ending the transaction as committed or rolled back
                    // depending on whether setTransactionSuccessful was reached.
                    endTransaction(db);
                }
            }
        }
        if (isSynchronizationSuccessful)
        {

            // All counters are summed. For example, 5 inserts, 2 deletes and 1 update report 8,
            // and synthesized parent folders and repository rows count as inserts.
            long totalUpdateCount = result.stats.numInserts + result.stats.numDeletes
                    + result.stats.numUpdates;
            Intent intentVaultSyncSucceed = new Intent("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED");
            if (extras != null) {
                if (extras.containsKey("vault_sync_requested_timestamp"))
                    intentVaultSyncSucceed.putExtra("vault_sync_requested_timestamp",
                            extras.getLong("vault_sync_requested_timestamp"));
                // Bundle.getBoolean returns false when the key is absent.
                intentVaultSyncSucceed.putExtra("vault_sync_to_refresh_ui",
                        extras.getBoolean("vault_sync_to_refresh_ui"));
            }
            intentVaultSyncSucceed.putExtra("vault_sync_total_updated_count", totalUpdateCount);
            intentVaultSyncSucceed.putExtra("vault_sync_finished_timestamp", System.currentTimeMillis());
            getContext().sendBroadcast(intentVaultSyncSucceed);
        } else
        {
            Intent intentVaultSyncFailed = new Intent("com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED");
            if (extras != null && extras.containsKey("vault_sync_requested_timestamp"))
                intentVaultSyncFailed.putExtra("vault_sync_requested_timestamp",
                        extras.getLong("vault_sync_requested_timestamp"));
            intentVaultSyncFailed.putExtra("vault_sync_finished_timestamp", System.currentTimeMillis());
            // SyncResult is Parcelable, so receivers get the full stats and error flags.
            intentVaultSyncFailed.putExtra("vault_sync_error_result", result);
            getContext().sendBroadcast(intentVaultSyncFailed);
        }

    }

    private void endTransaction(SQLiteDatabase db)
    {
        // Before Honeycomb this mirrors beginTransaction: it clears the in-transaction flag under
        // the mVaultDatabase monitor and calls notifyAll to wake any thread blocked in wait() on
        // that object.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB))
        {
            synchronized (mVaultDatabase)
            {
                if (db != null) {
                    db.endTransaction();
                }
                mVaultDatabase.setInTransaction(false);
                mVaultDatabase.notifyAll();
            }
        } else {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * The Lint NewApi warning is suppressed because beginTransactionNonExclusive is called only
     * behind the SDK check.
     */
    @SuppressLint("NewApi")
    private void beginTransaction(SQLiteDatabase db)
    {

        // From Honeycomb on, the transaction starts in IMMEDIATE mode. Older releases use the
        // exclusive beginTransaction and set the flag under the same monitor that endTransaction
        // uses.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            db.beginTransactionNonExclusive();
        } else {
            synchronized (mVaultDatabase)
            {
                mVaultDatabase.setInTransaction(true);
                db.beginTransaction();
            }
        }
    }

    private void sync(final SyncResult syncResult, final SQLiteDatabase db) throws Exception
    {
        final IAuthenticationManager authenticationManager = CloudSDK
                .getInstance().getAuthenticationManager();
        // When there is no authentication info, no access info under "1", or no token, a refresh
        // is requested for "1" before the access info is read.
        if (authenticationManager.getAuthenticationInfo() == null || authenticationManager.getAuthenticationInfo().getAccessInfo("1") == null || authenticationManager.getAuthenticationInfo().getAccessInfo("1").getAccessToken() == null) 
        ((IAuthenticationManagerEx)authenticationManager).refreshAccessTokenEx("1",true, null);
        final IAccessInfo accessInfo = authenticationManager
                .getAuthenticationInfo().getAccessInfo("1");
        // If the access info is still missing after the refresh, the exception ends the sync, and
        // onPerformSync records it as a database error.
        if (accessInfo == null) {
			throw new CloudSDKException(
					ErrorCode.OPERATION_UNAUTHORIZED);
		}
        
        List<Repository> serverRepositories = getServerRepositories(accessInfo);
        // Only local repositories of type "DFN" are loaded, so rows of other types are never
        // removed by the comparison below.
        List<LocalRepository> localRepositories = getLocalRepositories(db);

        List<LocalRepository> deletedRepositories = new ArrayList<LocalRepository>();
        for (LocalRepository localRepository : localRepositories) {
            boolean isRepositoryExistOnServer = false;
            // Names are compared with equals, exactly and case-sensitively, against each server
            // repository.
            for (Repository serverRepository : serverRepositories) {
                if (serverRepository.getName().equals(localRepository.getName())) {
                    isRepositoryExistOnServer = true;
                    break;
                }
            }
            if (!isRepositoryExistOnServer) {

                deletedRepositories.add(localRepository);
            }
        }

        // All stale repositories are removed before any server repository is synced.
        for (LocalRepository deletedRepository : deletedRepositories) {
            deleteLocalRepository(syncResult, db, deletedRepository);
        }

        for (Repository repositoryServer : serverRepositories) {
            repositoryServer.getName();
            if (authenticationManager.getAuthenticationInfo() != null) {
                // This path passes the authentication info's user id, whereas the
                // single-repository path in onPerformSync passes the access info's owner.
                syncRepository(syncResult, db, repositoryServer, accessInfo,
                        authenticationManager.getAuthenticationInfo().getUserid());
            }
        }

    }

    private void syncRepository(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName, IAccessInfo mAccessInfo, String userId)
    {

        // Only the name is set, so the repository row a full sync inserts from this object gets
        // its other columns from the object's defaults until getRepository refreshes them.
        Repository repository = new Repository();
        repository.name = repositoryName;
        syncRepository(syncResult, db, repository, mAccessInfo, userId);
    }

    /**
     * Sync contentPermissions files that don't have the attribute yet
     */
    private void syncContentPermissions(final SQLiteDatabase db,
            final String repositoryName, IAccessInfo mAccessInfo, String userId)
    {
        Cursor cursor = null;
        try
        {
            // Reads the parent path and name of every file in the repository that still lacks
            // permission data.
            cursor = db.query("file", new String[] {
                    "parentPath", "name"
            }, SELECT_MISSING_CONTENT_PERMISSIONS, new String[] {
                    repositoryName
            }, null, null, null);
            if (cursor != null)
            {
                List<String> pathNames = new ArrayList<String>();
                while (cursor.moveToNext())
                {
                    // For example, with a page size of 50 and 120 matching rows, the requests
                    // carry 50, 50 and then 20 paths.
                    pathNames.add(cursor.getString(0) + "/" + cursor.getString(1));
                    // When we have a page
                    if (pathNames.size() == mPageSize)
                    {
                        syncContentPermissions(db, repositoryName, pathNames,
                                mAccessInfo, userId);
                        // Clearing the list after each request keeps every batch at most mPageSize
                        // paths.
                        pathNames.clear();
                    }
                }
                // Sends the final partial batch; nothing is sent when no rows matched.
                if (pathNames.size() > 0) {
                    syncContentPermissions(db, repositoryName, pathNames,
                            mAccessInfo, userId);
                }
            }
        } finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sync contentPermissions for the files pathNames
     */
    private void syncContentPermissions(SQLiteDatabase db,
            String repositoryName, List<String> pathNames,
            IAccessInfo mAccessInfo, String userId)
    {
        try
        {
            // One metadata request covers the whole batch of paths.
            final Files files = getFiles(repositoryName,
                    pathNames.toArray(new String[pathNames.size()]),
                    mAccessInfo, userId);
            if (files != null)
            {
                // Each returned file updates its rows in turn. An exception here ends the loop,
                // leaving the remaining files of the batch unchanged.
                for (final Object file : files.getFiles())
                {
                    updateContentPermissions(db, (com.bridato.lcc.dv.model.File) file);
                }
            }
        } catch (Exception e)
        {
            // a failure here does not fail the sync
        }
    }

    /**
     * Update DB for content permissions
     */
    private void updateContentPermissions(SQLiteDatabase db,
            com.bridato.lcc.dv.model.File file)
    {
        // Rows are matched by checksum, so every row sharing that checksum receives the same
        // values, whatever its path or repository.
        final String checksum = file.getChecksum();
        final String permissions = getContentPermissions(file);
        final String permissionsDetail = getContentPermissionsDetail(file);
        db.update("file", new ContentValuesBuilder()
                .with("contentPermissions",
                        permissions != null ? Integer.valueOf(ContentPermission.Permission
                                .valueOf(permissions).ordinal()) : null)
                .with("contentPermissionsDetail",
                        permissionsDetail != null ? Integer.valueOf(ContentPermission.Detail
                                .valueOf(permissionsDetail).ordinal()) : null)
                .build(), "checksum=?", new String[] {
            checksum
        });
    }

    private void syncRepository(final SyncResult syncResult, final SQLiteDatabase db,
            final Repository repositoryServer,
            IAccessInfo mAccessInfo, String userId)
    {
        if (repositoryServer != null)
        {
            // The repository is looked up by name, whatever its type.
            LocalRepository repositoryInLocalDB = getLocalRepository(db, repositoryServer.name);
            if (repositoryInLocalDB != null)
            {
                // get Repository from local db and version if cannot perform delta sync or doesn't get any delta response then will do full sync
                if (repositoryInLocalDB.getVersion() != null){
                    // deltaSync returns false when the server gives no usable delta; the local
                    // rows are then dropped and the full listing is stored in their place.
                    if (!deltaSync(syncResult, db, repositoryServer.getName(),
                            repositoryInLocalDB.getId(), repositoryInLocalDB.getVersion(), mAccessInfo, userId)) {
                        deleteLocalRepository(syncResult, db, repositoryInLocalDB);
                        fullSync(syncResult, db, repositoryServer, mAccessInfo, userId);
                    }
                } else {
                    // version is null you can't make a delta sync, so we do a full sync
                    deleteLocalRepository(syncResult, db, repositoryInLocalDB);
                    fullSync(syncResult, db, repositoryServer, mAccessInfo, userId);
                }
            } else
            {
                fullSync(syncResult, db, repositoryServer, mAccessInfo, userId);
            }
            // Runs after the file rows are written, so the query for missing permissions sees this
            // sync's files.
            if (mShowCopyrightIcon)
            {
                syncContentPermissions(db, repositoryServer.getName(), mAccessInfo, userId);
            }
        }
    }

    private void fullSync(final SyncResult syncResult, final SQLiteDatabase db,
            final Repository repositoryServer,
            IAccessInfo mAccessInfo, String userId)
    {
        if (repositoryServer != null)
        {
            // insertWithOnConflict returns the new row id, or -1 on failure. With
            // CONFLICT_REPLACE, SQLite deletes any conflicting row and inserts a fresh one.
            long result = db.insertWithOnConflict("repository", null,
                    makeRepositoryContentValues(repositoryServer),
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (result != -1)
            {
                syncResult.stats.numInserts++;
                // The new row id is used to store the version that comes back with the listing.
                fullSync(syncResult, db, repositoryServer.name,
                        result, mAccessInfo, userId);
            }
        }

    }

    private void deleteLocalRepository(final SyncResult syncResult, final SQLiteDatabase db,
            final LocalRepository deletedRepository)
    {
        // Files are removed by repository name, the repository row by _id, and both counts go into
        // numDeletes.
        int filesDeleted = db.delete("file", "repository=?", new String[] {
            deletedRepository.getName()
        });
        syncResult.stats.numDeletes += filesDeleted;
        int repositoriesDeleted = db.delete("repository", "_id=" + deletedRepository.getId(), null);
        syncResult.stats.numDeletes += repositoriesDeleted;

    }

    private LocalRepository getLocalRepository(final SQLiteDatabase db, final String name)
    {
        Cursor cursor = null;
        LocalRepository deviceRepository = null;
        try
        {
            // Only the first row with this name is used.
            cursor = db.query("repository", new String[] {
                    "_id", "name", "version"
            }, "name=?", new String[] {
                name
            }, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                long id = cursor.getLong(0);
                String repositoryName = cursor.getString(1);
                String version = cursor.getString(2);
                deviceRepository = new LocalRepository(id, repositoryName, version);
            }
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        return deviceRepository;
    }

    private List<LocalRepository> getLocalRepositories(final SQLiteDatabase db)
    {
        List<LocalRepository> repositories = new ArrayList<LocalRepository>();
        Cursor cursor = null;
        try
        {
            // Only repositories whose repositorytype is "DFN" are returned.
            cursor = db.query("repository", new String[] {
                    "_id", "name", "version"
            }, "repositorytype=?", new String[] {
                "DFN"
            }, null, null, null);
            if (cursor != null)

                while (cursor.moveToNext())
                {
                    long id = cursor.getLong(0);
                    String repositoryName = cursor.getString(1);
                    String version = cursor.getString(2);
                    LocalRepository deviceRepository = new LocalRepository(id, repositoryName,
                            version);
                    repositories.add(deviceRepository);
                }
        } finally
        {
            if (cursor != null)
                cursor.close();
        }

        return repositories;
    }

    private boolean fullSync(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName, final long id,
            final IAccessInfo mAccessInfo,
            final String userId)
    {
        Commands commands = null;
        try
        {
            final Pair<Commands, String> pair = getCommandsAndRepositoryVersion(repositoryName,
                    mAccessInfo,
                    userId);
            // A null pair means the response carried no Commands body. This method then returns
            // false, which the calling fullSync ignores.
            if (pair == null) {
                return false;
            }
            commands = pair.first;
            final String repositoryVersion = pair.second;
            // numUpdates is counted only when exactly one row changed. A missing etag stores NULL,
            // so the next sync of this repository takes the full-sync branch.
            if (1 == db.update("repository", new ContentValuesBuilder()
                    .with("version", repositoryVersion).build(), "_id=" + id, null))
            {
                syncResult.stats.numUpdates++;
            }
        } catch (Exception e)
        {
            if (e instanceof LCCException)
            {
                final int statusCode = ((LCCException) e).getStatusCode();
                // A 412 leaves the stored version unchanged and processes an empty command set.
                // Any other failure is rethrown unchecked and ends the whole sync.
                if (statusCode == PRECONDITION_FAILED)
                {
                    // Precondition failed: continue with no commands
                    commands = new Commands();
                } else {
                    throw new RuntimeException(e);
                }
            } else {
                throw new RuntimeException(e);
            }
        }

        if (commands != null)
        {
            processCommands(syncResult, db, repositoryName, commands);
            return true;
        } else {
            return false;
        }
    }

    private Pair<Commands, String> getCommandsAndRepositoryVersion(
            final String repositoryName,
            final IAccessInfo mAccessInfo,
            final String userId) throws LCCException
    {
        // The same callback object is given to both the operation and the executor.
        final DvOperationExecutor$VaultLCCCallback vaultCallback = new DvOperationExecutor$VaultLCCCallback();
        final LCCResponse response = mDvOperationExecutor.runLccOperation(mDvOperationFactory,
                vaultCallback, mDvOperationFactory.newFullSyncGetOperation(
                        repositoryName, null, vaultCallback), mAccessInfo, repositoryName, userId);
        // Any response without a Commands body gives null.
        if (response != null && response.getBody() != null && response.getBody() instanceof Commands)
        {
            final Commands commands = (Commands) response.getBody();
            final String repositoryVersion = getServerRepositoryVersion(response.getHeaders());
            return new Pair<Commands, String>(commands, repositoryVersion);
        } else {
            return null;
        }
    }

    private boolean deltaSync(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName, final long id,
            final String version, final IAccessInfo mAccessInfo,
            final String userId)
    {
        Commands commands = null;
        try
        {
            // Requests only the changes made since the stored version.
            final Pair<Commands, String> pair = getCommandsAndRepositoryVersion(repositoryName,
                    version, mAccessInfo, userId);
            if (pair == null) {
                return false;
            } else {
                commands = pair.first;
                final String repositoryVersion = pair.second;
                if (1 == db.update("repository", new ContentValuesBuilder()
                        .with("version", repositoryVersion).build(), "_id=" + id, null))
                {
                    syncResult.stats.numUpdates++;
                }
            }

        } catch (Exception e) {
            if (e instanceof LCCException)
            {
                final int statusCode = ((LCCException) e).getStatusCode();
                // As in fullSync, a 412 yields an empty command set and a return of true, so the
                // caller neither drops the repository nor runs a full sync, and the stored version
                // stays as it was.
                if (statusCode == PRECONDITION_FAILED)
                {
                    // Precondition failed: continue with no commands
                    commands = new Commands();
                } else {
                    throw new RuntimeException(e);
                }
            } else {
                throw new RuntimeException(e);
            }

        }

        if (commands != null)
        {
            processCommands(syncResult, db, repositoryName, commands);
            return true;
        } else {
            return false;
        }
    }

    private void processCommands(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName,
            final Commands commands)
    {
        // Deletes run first, so a path that is both deleted and stored in the same response ends
        // up with the stored row. Folders go before files so parent rows already exist when files
        // are written.
        processDeletes(syncResult, db, repositoryName, commands.getDeletes());
        processStoreFolders(syncResult, db, repositoryName, commands.getStoreFolders());
        processStoreFiles(syncResult, db, repositoryName, commands.getStoreFiles());
    }

    private void processDeletes(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName, final List<Delete> deletes)
    {
        for (final Delete delete : deletes) {
            processDelete(syncResult, db, repositoryName, delete);
        }
    }

    private void processDelete(final SyncResult syncResult, final SQLiteDatabase db,
          final String repositoryName, final Delete delete)
    {
        int result = -1;
        final String path = delete.getPath();
        // For example, "/a/b" gives parent "/a" and name "b", and "/b" gives parent "" and then
        // "/". The path must contain a '/', otherwise the substring call throws.
        String parentPath = path.substring(0, path.lastIndexOf('/'));
        if (parentPath.length() == 0) {
            parentPath = "/";
        }
        final String file = path.substring(path.lastIndexOf('/') + 1);
        result = db.delete("file", DELETE_SELECTION_1, new String[] {
                repositoryName, parentPath, file
        });
        if (result > 0) {
            syncResult.stats.numDeletes += result;
        }
        result = db.delete("file", DELETE_SELECTION_2, new String[] {
                repositoryName, path
        });
        if (result > 0) {
            syncResult.stats.numDeletes += result;
        }
        result = db.delete("file", DELETE_SELECTION_3, new String[] {
                repositoryName, escapeGlob(path) + "/*"
        });
        if (result > 0) {
            syncResult.stats.numDeletes += result;
        }
    }

    private static String escapeGlob(final String value)
    {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            // Each wildcard character is wrapped in a bracket class so GLOB matches it literally;
            // "a*b" becomes "a[*]b". A ']' outside a class needs no escaping.
            if (c == '*' || c == '?' || c == '[') {
                sb.append('[').append(c).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean fileExists(final SQLiteDatabase db, final String repositoryName,
            final String path)
    {
        // The path is split into parent path and name the same way processDelete does, to match
        // how rows are stored.
        String parentPath = path.substring(0, path.lastIndexOf('/'));
        if (parentPath.length() == 0) {
            parentPath = "/";
        }
        final String name = path.substring(path.lastIndexOf('/') + 1);
        Cursor cursor = null;
        try {
            cursor = db.query("file", new String[] {
                    "name"
            }, "repository=? AND parentPath=? AND name=?", new String[] {
                    repositoryName, parentPath, name
            }, null, null, null);
            // True when at least one row exists for that repository, parent path and name.
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void processStoreFolders(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName, final List<StoreFolder> storeFolders)
    {
        for (final StoreFolder storeFolder : storeFolders) {
            processStoreFolder(syncResult, db, repositoryName, storeFolder);
        }
    }

    private void processStoreFolder(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName, final StoreFolder storeFolder)
    {
        // The root folder is skipped because no row is stored for it.
        if (!"/".equals(storeFolder.getPath()))
        {
            // The folder is stored as a file entry with a fixed size of 1024 and no content token
            // or checksum. With isDirectory true, its file column is 0.
            final StoreFile storeFile = new StoreFile();
            storeFile.setPath(storeFolder.getPath());
            storeFile.setSize(Long.valueOf(1024L));
            storeFile.getSystemAttributes().addAll(storeFolder.getSystemAttributes());
            storeFile.getClientAttributes().addAll(storeFolder.getClientAttributes());
            storeFile.setVersionCreated(storeFolder.getVersionCreated());
            processStoreFile(syncResult, db, repositoryName, storeFile, true);
        }
    }

    private void processStoreFiles(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName, final List<StoreFile> storeFiles)
    {
        for (final StoreFile storeFile : storeFiles) {
            processStoreFile(syncResult, db, repositoryName, storeFile, false);
        }
    }

    /**
     * Parent folders without a row yet are stored before the entry itself, through processStoreFolder and back into
     * this method. For "/a/b/c.jpg", "/a" is stored first, then "/a/b", then the file. Each
     * synthesized ancestor is also counted in numInserts.
     */
    private void processStoreFile(final SyncResult syncResult, final SQLiteDatabase db,
            final String repositoryName,
            final StoreFile storeFile,
            final boolean isDirectory)
    {
        final String path = storeFile.getPath();
        String parentPath = path.substring(0, path.lastIndexOf('/'));
        if (parentPath.length() == 0) {
            parentPath = "/";
        }
        // The root parent is never looked up, so the recursion stops at the first existing
        // ancestor or at the root.
        if (!parentPath.equals("/") && !fileExists(db, repositoryName, parentPath))
        {
            final StoreFolder storeFolder = new StoreFolder();
            storeFolder.setPath(parentPath);
            processStoreFolder(syncResult, db, repositoryName, storeFolder);
        }
        // The entry is counted in numInserts unless executeInsert returns -1.
        final long result = storeFile(db, repositoryName, storeFile, isDirectory);
        if (-1 != result) {
            syncResult.stats.numInserts++;
        }
    }
    
    private String getContentPermissions(com.bridato.lcc.dv.model.File file)
    {
        return getFileAttribute(file, "ContentPermissions");
    }

    private String getContentPermissionsDetail(com.bridato.lcc.dv.model.File file)
    {
        return getFileAttribute(file, "ContentPermissionsDetail");
    }

    private String getFileAttribute(com.bridato.lcc.dv.model.File file, String attributeName)
    {
        // The first attribute whose name matches exactly is used; null means the attribute is
        // absent.
        for (final Attribute attribute : (Vector<Attribute>) file.getSystemAttributes())
        {
            if (attribute.getName().equals(attributeName))
            {
                String value = attribute.getValue();
                return value;
            }
        }
        return null;
    }

    private Files getFiles(String repositoryName, String[] paths, IAccessInfo mAccessInfo, String userId)
            throws LCCException
    {
        final DvOperationExecutor$VaultLCCCallback vaultCallback = new DvOperationExecutor$VaultLCCCallback();
        final AtpAdditionalHttpParams additionalHttpParams = new AtpAdditionalHttpParams();
        // The extra header carries the transformation name from
        // FILE_METADATA_GET_CONTENT_PERMISSION on this request.
        additionalHttpParams.addExtraHeader("X-Vault-Response-Transformation",
                FILE_METADATA_GET_CONTENT_PERMISSION);
        final LCCResponse response = mDvOperationExecutor.runLccOperation(mDvOperationFactory,
                vaultCallback, mDvOperationFactory.newFilesGetOperation(repositoryName,
                        paths, null, false, additionalHttpParams, vaultCallback),
                mAccessInfo, repositoryName, userId);

        // Any response without a Files body gives null, which the caller treats as nothing to
        // update.
        if (response != null && response.getBody() != null && response.getBody() instanceof Files)
        {
            return (Files) response.getBody();
        } else {
            return null;
        }
    }
    private SQLiteStatement getInsertFileSQLiteStatement(SQLiteDatabase db)
    {
        // The statement is compiled lazily on first use.
        if (mInsertFileSQLiteStatement == null) {
            mInsertFileSQLiteStatement = db.compileStatement(INSERT_FILE_SQL);
        }
        return mInsertFileSQLiteStatement;
    }

	private long storeFile(final SQLiteDatabase db,
			final String repositoryName, final StoreFile storeFile,
			final boolean isDirectory) {
		final SQLiteStatement sqLiteStatement = getInsertFileSQLiteStatement(db);
		// Clearing first keeps values from the previous file out of the columns that this file
		// leaves unbound; those columns then insert NULL.
		sqLiteStatement.clearBindings();
		final String path = storeFile.getPath();
		String parentPath = path.substring(0, path.lastIndexOf('/'));
		if (parentPath.length() == 0) {
			parentPath = "/";
		}
		// The name is the text after the last '/', and its extension is the text after its last
		// dot.
		final String name = path.substring(path.lastIndexOf('/') + 1);
		final String extension = getExtension(name);
		if (parentPath != null) {
			sqLiteStatement.bindString(1, parentPath);
		}
		if (name != null) {
			sqLiteStatement.bindString(2, name);
		}
		if (extension != null) {
			sqLiteStatement.bindString(3, extension);
		}
		// Files store 1 and directories 0, which is the value SELECT_MISSING_CONTENT_PERMISSIONS
		// filters on with file=1.
		sqLiteStatement.bindLong(4, isDirectory ? 0 : 1);
		if (storeFile.getContentToken() != null) {
			sqLiteStatement.bindString(5, storeFile.getContentToken());
		}
		sqLiteStatement.bindLong(6, storeFile.getSize());
		if (repositoryName != null) {
			sqLiteStatement.bindString(7, repositoryName);
		}
		final Vector<Attribute> attributes = storeFile.getSystemAttributes();
		// mimeType and mediaType are bound together, so an entry with no Mime-Type attribute
		// stores NULL in both.
		final String mimeType = getAttribute(attributes, "Mime-Type");
		if (mimeType != null) {
			sqLiteStatement.bindString(8, mimeType);
			sqLiteStatement.bindLong(9, getMediaType(mimeType, extension));
		}
		long timelineDate;
		final String timelineDateStr = getAttribute(attributes,
				"Timeline-Date");
		if (timelineDateStr != null) {
			try {

				// A Timeline-Date that no formatter can parse throws a RuntimeException, which
				// aborts and rolls back the whole sync.
				timelineDate = stringDateToDate(timelineDateStr).getTime();
				// A value that parses to the epoch or earlier is replaced by mTimelineDateUnknown,
				// as is a missing attribute.
				if (timelineDate <= 0) {
					timelineDate = mTimelineDateUnknown;
				}
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		} else {
			timelineDate = mTimelineDateUnknown;
		}
		sqLiteStatement.bindLong(10, timelineDate);

		final String widthStr = getAttribute(attributes, "Width");
		int imageWidthInt = 0;
		if (widthStr != null) {
			try {
				// A non-numeric width aborts the sync. A missing width stores NULL, not the 0
				// initial value.
				imageWidthInt = Integer.parseInt(widthStr);
			} catch (NumberFormatException e) {
				throw new RuntimeException(e);
			}
			sqLiteStatement.bindLong(11, imageWidthInt);
		}
		final String heightStr = getAttribute(attributes, "Height");
		int imageHeightInt = 0;
		if (heightStr != null) {
			try {
				// Height follows the same rules as width: a non-numeric value aborts the sync, and
				// a missing one stores NULL.
				imageHeightInt = Integer.parseInt(heightStr);
			} catch (NumberFormatException e) {
				throw new RuntimeException(e);
			}
			sqLiteStatement.bindLong(12, imageHeightInt);
		}
        final String artist = getAttribute(attributes, "Artist");
        if (artist != null)
            sqLiteStatement.bindString(13, artist);
        final String album = getAttribute(attributes, "Album");
        if (album != null)
            sqLiteStatement.bindString(14, album);
        final String title = getAttribute(attributes, "Title");
        if (title != null)
            sqLiteStatement.bindString(15, title);
        final String track = getAttribute(attributes, "Track");
        if (track != null)
            sqLiteStatement.bindString(16, track);
        final String genre = getAttribute(attributes, "Genre");
        if (genre != null)
            sqLiteStatement.bindString(17, genre);
        final String duration = getAttribute(attributes, "Duration");
        if (duration != null)
            sqLiteStatement.bindString(18, duration);
        if (storeFile.getVersionCreated() != null) {
            // Stored as epoch milliseconds.
            sqLiteStatement.bindLong(19, storeFile.getVersionCreated().getTime());
        }
        if (storeFile.getChecksum() != null) {
            sqLiteStatement.bindString(20, storeFile.getChecksum());
        }
        final String favorite = getAttribute(attributes, "Favorite");
        // Boolean.parseBoolean is true only for "true", ignoring case, so any other value or a
        // missing attribute stores 0.
        final boolean isFavorite = favorite != null ? Boolean.parseBoolean(favorite) : false;
        sqLiteStatement.bindLong(21, isFavorite ? 1 : 0);
        // Returns the inserted row id.
        return sqLiteStatement.executeInsert();
	}

    private int getMediaType(String mimeType, String extension)
    {
        // Prefixes are checked in this order and are case-sensitive. The extension is consulted
        // only for other MIME types; for example, "application/pdf" with "pdf" configured gives 4.
        if (mimeType.startsWith("image/")) {
            return 1;
        } else
            if (mimeType.startsWith("video/")) {
                return 3;
            } else
                if (mimeType.startsWith("audio/")) {
                    return 2;
                } else
                    if (mDocumentExtensions.contains(extension)) {
                        return 4;
                    } else {
                        return 0;
                    }
    }

    /**
     * Only the text after the last dot is kept, so "a.tar.gz" gives "gz" and "name." gives "". A
     * name with no dot has no extension, so "photo" gives "".
     */
    private String getExtension(String fileName)
    {

        if (fileName.contains("."))
        {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        } else {
            return "";
        }
    }

    private Pair<Commands, String> getCommandsAndRepositoryVersion(
            final String repositoryName,
            final String repositoryVersion,
            final IAccessInfo mAccessInfo,
            final String userId) throws LCCException {
        final DvOperationExecutor$VaultLCCCallback vaultCallback = new DvOperationExecutor$VaultLCCCallback();
        // Asks for the changes made since the stored repository version.
        final LCCResponse response = mDvOperationExecutor.runLccOperation(mDvOperationFactory,
                vaultCallback, mDvOperationFactory.newChangesGetOperation(repositoryName,
                        repositoryVersion, null, vaultCallback), mAccessInfo, repositoryName, userId);
        // 205 (Reset Content) means no delta is available
        if (response != null && response.getStatusCode() != HttpURLConnection.HTTP_RESET && response.getBody() != null
                && response.getBody() instanceof Commands) {
            final Commands commands = (Commands) response.getBody();
            final String serverRepositoryVersion = getServerRepositoryVersion(response.getHeaders());
            return new Pair<Commands, String>(commands, serverRepositoryVersion);
        } else {
            return null;
        }
    }

    private String getServerRepositoryVersion(KeyValuePair keyValuePair[])
    {
        // Returns the first matching header's value, or null when there is none.
        for (final KeyValuePair keyValuePair1 : keyValuePair) {
            if (X_VAULT_REPOSITORY_ETAG.equalsIgnoreCase(keyValuePair1.getKey())) {
                return keyValuePair1.getValue();
            }
        }
        return null;
    }

    private List<Repository> getServerRepositories(IAccessInfo mAccessInfo)
    {

		// Each call builds its own DvApi bound to this access info's id.
		final RepoListCloudOperation repoListCloudOperation = new RepoListCloudOperation(
				mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(mAccessInfo.getId()),
				mAccessInfo);
        return repoListCloudOperation.execute(new Void[0]);
    }

    private Repository getRepository(SQLiteDatabase db,
            final String repositoryName,
            IAccessInfo mAccessInfo,
            String userId)
    {
		final GetRepositoryCloudOperation repositoryCloudOperation = new GetRepositoryCloudOperation(
				mLog, mDvConfiguration, mCloudAuthHelper, getDvApi(mAccessInfo.getId()),
				mAccessInfo);
    	// The repository is fetched by owner and name.
    	Repository repository = repositoryCloudOperation
    			.execute(userId, repositoryName);
        if (repository != null) {
            // The row is updated by name, so nothing is written when no local row with that name
            // exists.
            db.update("repository", makeRepositoryContentValues(repository),
                    "name=?", new String[] {
                        repositoryName
                    });
        }
        return repository;
    }

    private String getAttribute(List<Attribute> attributes, String name)
    {
        for (final Attribute attribute : attributes)
        {
            // Calling equals on the requested name tolerates attributes whose name is null; the
            // first match is returned.
            if (name.equals(attribute.getName()))
            {
                return attribute.getValue();
            }
        }
        return null;
    }

    private void initDateFormatters()
    {
        mListOfDateFormaters = new ArrayList<SimpleDateFormat>();
        // Patterns are ordered so more specific ones come first. A value with a space between date
        // and time fails the first three at the literal 'T' and is read by the fourth.
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS", Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SS'Z'", Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat(US_DATE_FORMAT, Locale.US));
        for (final SimpleDateFormat sdf : mListOfDateFormaters) {
            // All formatters read their input as UTC, and the quoted 'Z' is matched as a plain
            // character rather than parsed as a zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    private Date stringDateToDate(String dateStr) throws ParseException
    {

        for (final SimpleDateFormat format : mListOfDateFormaters) {
            try {
                // DateFormat.parse(String) needs only a matching prefix, so trailing text after a
                // matched pattern is ignored.
                return format.parse(dateStr);
            } catch (final ParseException e) {
                // try the next format
            }
        }
        // Thrown only after every pattern has failed; storeFile turns it into a RuntimeException.
        throw new ParseException("Date parse exception", 1);

    }

    private ContentValues makeRepositoryContentValues(Repository repository)
    {

        // This formatter reads the text as UTC, like the formatters in initDateFormatters. A
        // missing or unparsable value leaves lastmodified out of the values.
        final SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdfFrom.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues cv = new ContentValues();
        if (repository.getLastModified() != null) {
            try {
                cv.put("lastmodified", Long.valueOf(sdfFrom
                        .parse(repository.getLastModified()).getTime()));
            } catch (ParseException e) {
                // the last modified date is optional
            }
        }
        // The repositorytype column written here is the one getLocalRepositories filters on with
        // "DFN".
        cv.put("name", repository.getName());
        cv.put("storage_used", Long.valueOf(repository.getTotalUsage()));
        cv.put("maxsize", Long.valueOf(repository.getMaxSize()));
        cv.put("repositorytype", repository.getType());
        return cv;

    }

}
