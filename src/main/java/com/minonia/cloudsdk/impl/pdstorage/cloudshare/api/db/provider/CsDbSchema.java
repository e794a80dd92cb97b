package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

import android.content.Context;
import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper.CsDatabaseHelper;

/**
 * Addresses of the cloud-share cache tables served by CsProvider:
 * content://{package}.cloudsdk.cloudshare/{table}. The authority is built from the host app's
 * package name, so the manifest declares the provider with authority
 * "${applicationId}.cloudsdk.cloudshare".
 */
public class CsDbSchema {

    private static final String AUTHORITY_SUFFIX = ".cloudsdk.cloudshare";

    private final Context mContext;

    public CsDbSchema(Context context) {
        mContext = context;
    }

    public String getContentAuthority() {
        return mContext.getPackageName() + AUTHORITY_SUFFIX;
    }

    /** The authority's base uri; table uris add the table name. */
    public Uri getBaseContentUri() {
        return Uri.parse("content://" + getContentAuthority());
    }

    /** One table of the schema and its content uri. */
    public abstract static class Table {

        private final CsDbSchema mSchema;
        private final String mTableName;

        protected Table(CsDbSchema schema, String tableName) {
            mSchema = schema;
            mTableName = tableName;
        }

        public String getTableName() {
            return mTableName;
        }

        public Uri getContentUri() {
            return mSchema.getBaseContentUri().buildUpon().appendPath(mTableName).build();
        }
    }

    /** Links of shared resources (source "resources"), by share, direction and resource id. */
    public static class Links extends Table {
        public Links(CsDbSchema schema) {
            super(schema, CsDatabaseHelper.Tables.LINKS);
        }
    }

    /** Members of shares, keyed by member uid. */
    public static class Members extends Table {
        public Members(CsDbSchema schema) {
            super(schema, CsDatabaseHelper.Tables.MEMBERS);
        }
    }

    /** Owners (sharers) of inbound and groupspace shares. */
    public static class Owners extends Table {
        public Owners(CsDbSchema schema) {
            super(schema, CsDatabaseHelper.Tables.OWNERS);
        }
    }

    /** The shares, one row per share and direction. */
    public static class Shares extends Table {
        public Shares(CsDbSchema schema) {
            super(schema, CsDatabaseHelper.Tables.SHARES);
        }
    }

    /** Resource counts per type and subtype of each share. */
    public static class ResourceSummaryGroups extends Table {
        public ResourceSummaryGroups(CsDbSchema schema) {
            super(schema, CsDatabaseHelper.Tables.RESOURCE_SUMMARY_GROUP);
        }
    }

    /** Resources of shares. */
    public static class Resources extends Table {
        public Resources(CsDbSchema schema) {
            super(schema, CsDatabaseHelper.Tables.RESOURCES);
        }
    }
}
