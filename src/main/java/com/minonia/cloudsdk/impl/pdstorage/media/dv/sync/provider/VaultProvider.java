/*
 * Exposes the vault database to other components as a content provider for repository and file
 * rows. onCreate takes the shared log, database helper and contract from the SDK's share object,
 * then builds the URI matcher from the contract's authority. Each call maps its URI to one of four
 * routes: a whole table, or a single row whose id is the last path segment. Queries go through
 * SelectionBuilder and carry a notification URI, while delete and update notify observers when
 * rows change; inserts are not supported.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.util.SelectionBuilder;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

@SuppressWarnings({ "PMD.MethodArgumentCouldBeFinal", "PMD.LocalVariableCouldBeFinal", "PMD.AvoidSynchronizedStatement" })
public class VaultProvider extends ContentProvider {

    private static final String TAG = "VaultProvider";

    // Route codes returned by the URI matcher; the id routes match one extra path segment after
    // the table path.
    public static final int ROUTE_REPOSITORY = 1;
    public static final int ROUTE_REPOSITORY_ID = 2;
    public static final int ROUTE_FILE = 3;
    public static final int ROUTE_FILE_ID = 4;

    ContentResolver mContentResolver;
    VaultDatabase mDatabaseHelper;
    VaultContract mVaultContract;
    Log mLog;

    private UriMatcher mUriMatcher;
    private boolean mInitialized;

    // The * wildcard matches any single segment, so file/42 and file/abc both map to
    // ROUTE_FILE_ID, while deeper paths such as file/1/2 match nothing and reach the default
    // branch.
    private void initUriMatcher(String contentAuthority) {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(contentAuthority, "repository", ROUTE_REPOSITORY);
        mUriMatcher.addURI(contentAuthority, "repository/*", ROUTE_REPOSITORY_ID);
        mUriMatcher.addURI(contentAuthority, "file", ROUTE_FILE);
        mUriMatcher.addURI(contentAuthority, "file/*", ROUTE_FILE_ID);
    }

    @Override
    public boolean onCreate() {
        try {
            // Passes this provider's context and a new LogImpl to CloudSDK.createInstance before
            // the share object is read.
            CloudSDK.createInstance(getContext(), new LogImpl());
            ICloudSDKShareObject shareObject = CloudSDKShareObjectImpl.getInstance();
            mLog = shareObject.getLog();
            mDatabaseHelper = shareObject.getVaultDatabase();
            mContentResolver = getContext().getApplicationContext().getContentResolver();
            mVaultContract = shareObject.getVaultContract();
            // If any call above throws CloudSDKException, the remaining setup is skipped and the
            // catch leaves the fields as they are.
            initIfNecessary();
        } catch (CloudSDKException ex) {
            // Ignored
        }
        return true; // Assume nothing failed.
    }

    // Builds the URI matcher on first use and records that it has done so; getType and query call
    // this before matching.
    public void initIfNecessary() {
        if (!mInitialized) {
            initUriMatcher(mVaultContract.getContentAuthority());
            mInitialized = true;
        }
    }

    @Override
    public String getType(Uri uri) {
        initIfNecessary();
        final int match = mUriMatcher.match(uri);
        switch (match) {
        case ROUTE_REPOSITORY:
            return VaultContract$Repository.CONTENT_TYPE;
        case ROUTE_REPOSITORY_ID:
            return VaultContract$Repository.CONTENT_ITEM_TYPE;
        case ROUTE_FILE:
            return VaultContract$File.CONTENT_TYPE;
        case ROUTE_FILE_ID:
            return VaultContract$File.CONTENT_ITEM_TYPE;
        default:
            // Unmatched URIs are rejected rather than given a null type.
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        initIfNecessary();

        // Before Honeycomb there is no write-ahead logging, so while the helper's in-transaction
        // flag is set a reader waits on the helper's monitor. An InterruptedException loops back
        // to wait again, and only a normal return from wait lets the read go on.
        synchronized (mDatabaseHelper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mDatabaseHelper.inTransaction()) {
                while (true) {
                    try {
                        mDatabaseHelper.wait();
                        break;
                    } catch (InterruptedException ie) {
                        // Wait again...
                    }
                }
            }
        }
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        final SelectionBuilder builder = new SelectionBuilder(mLog);
        Cursor c = null;
        int uriMatch = mUriMatcher.match(uri);
        switch (uriMatch) {
        // The id cases fall through on purpose: they add the _id clause to the builder, then share
        // the table, caller selection, query and notification setup with the list case.
        case ROUTE_REPOSITORY_ID:
            // Return repository with given ID.
            String repoId = uri.getLastPathSegment();
            builder.where(VaultContract$Repository._ID + "=?", repoId);
            // FALLTHROUGH...
        case ROUTE_REPOSITORY:
            // Return all known Repositorys.
            builder.table(VaultContract$Repository.TABLE_NAME).where(selection, selectionArgs);
            // Registering the requested URI lets this cursor refresh when delete or update later
            // notify that URI.
            c = builder.query(db, projection, sortOrder);
            // Note: Notification URI must be manually set here for loaders to correctly
            // register ContentObservers.
            c.setNotificationUri(mContentResolver, uri);
            break;
        case ROUTE_FILE_ID:
            // Return file with given ID.
            String fileId = uri.getLastPathSegment();
            builder.where(VaultContract$File._ID + "=?", fileId);
            // FALLTHROUGH...
        case ROUTE_FILE:
            // Return all known files.
            builder.table(VaultContract$File.TABLE_NAME).where(selection, selectionArgs);
            c = builder.query(db, projection, sortOrder);
            // Note: Notification URI must be manually set here for loaders to correctly
            // register ContentObservers.
            c.setNotificationUri(mContentResolver, uri);
            break;

        default:
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows cannot be added through this provider; every insert call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Like update, delete notifies observers when rows change. An unknown uri throws here,
        // whereas in update it returns 0.
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int count;
        switch (mUriMatcher.match(uri)) {
        case ROUTE_REPOSITORY:
            count = db.delete(VaultContract$Repository.TABLE_NAME, selection, selectionArgs);
            break;
        case ROUTE_REPOSITORY_ID:
            String repoId = uri.getLastPathSegment();
            // For repository/7 with selection name=? and args [a], the clause becomes _id=? AND
            // (name=?) with args [7, a]; the parentheses keep an OR in the caller's selection from
            // widening the match beyond the id.
            count = db.delete(VaultContract$Repository.TABLE_NAME, VaultContract$Repository._ID + "=?"
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), prependArg(repoId, selectionArgs));
            break;
        case ROUTE_FILE:
            count = db.delete(VaultContract$File.TABLE_NAME, selection, selectionArgs);
            break;
        case ROUTE_FILE_ID:
            String fileId = uri.getLastPathSegment();
            count = db.delete(VaultContract$File.TABLE_NAME, VaultContract$File._ID + "=?"
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), prependArg(fileId, selectionArgs));
            break;
        default:
            throw new IllegalArgumentException("delete() Unknown URL " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @SuppressWarnings({ "PMD.CyclomaticComplexity", "PMD.NPathComplexity" })
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // The initial 0 is what the default branch returns, and the count check below then skips
        // notification.
        int count = 0;
        switch (mUriMatcher.match(uri)) {
        case ROUTE_REPOSITORY:
            count = db.update(VaultContract$Repository.TABLE_NAME, values, selection, selectionArgs);
            break;
        case ROUTE_REPOSITORY_ID:
            String repoId = uri.getLastPathSegment();
            // Same clause shape as the id delete: the id test comes first so its placeholder lines
            // up with the id that prependArg puts at index 0.
            final StringBuilder selectionRepoStringBuilder = new StringBuilder(VaultContract$Repository._ID + "=?");
            if (!TextUtils.isEmpty(selection)) {
                selectionRepoStringBuilder.append(" AND (" + selection + ')');
            }
            count = db.update(VaultContract$Repository.TABLE_NAME, values, selectionRepoStringBuilder.toString(),
                    prependArg(repoId, selectionArgs));
            break;
        case ROUTE_FILE:
            count = db.update(VaultContract$File.TABLE_NAME, values, selection, selectionArgs);
            break;
        case ROUTE_FILE_ID:
            String fileId = uri.getLastPathSegment();

            count = db.update(VaultContract$File.TABLE_NAME, values, VaultContract$File._ID + "=?"
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), prependArg(fileId, selectionArgs));
            break;
        default:
            break;
        }
        // A count of 0, from no matching row or an unknown URI, skips the notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Binds the id from the uri ahead of the caller's selection arguments.
     */
    private static String[] prependArg(String arg, String[] selectionArgs) {
        // A null selectionArgs, as passed when the caller's selection has no placeholders, yields
        // just the id.
        if (selectionArgs == null) {
            return new String[] { arg };
        }
        // Example: id 7 with args [a, b] returns [7, a, b]; the caller's arguments shift right by
        // one to follow the _id=? placeholder.
        String[] args = new String[selectionArgs.length + 1];
        args[0] = arg;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

}
