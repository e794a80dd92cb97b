/*
 * Describes how results are sorted: a field list, a sort direction list and an optional query
 * type, which default to name, asc and an empty query. Each setter marks the cached hash as stale
 * before storing its value, and hashCode rebuilds the hash from toString only when that mark is
 * set. appendSortInfoDto feeds the same three values into a caller's key builder, as
 * FolderDetailQueryParameters does when building its own key.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query;

import android.text.TextUtils;

import java.io.Serializable;

public class SortInfoDto implements Serializable {

    /*--------------------- Member Attributes ---------------------------*/

    public static final String SORT_ASC = "asc";

    public static final String SORT_DESC = "desc";

    public static final String SORT_ASC_ASC_ASC = "asc,asc,asc";

    public static final String SORT_DESC_DESC_ASC = "desc,desc,asc";

    public static final String SORT_ASC_ASC = "asc,asc";

    public static final String SORT_DESC_ASC = "desc,asc";

    public static final String FILED_DATE_MODIFIED = "date_modified";

    public static final String FILED_DATE_ADDED = "date_added";

    public static final String FIELD_SIZE = " size";

    public static final String FIELD_NAME = "name";

    public static final String FILED_TRACK = "track";

    /**
     * Field constants with commas list several fields in order. The comma-separated sort types
     * have the same form: SORT_ASC_ASC has two entries, just as FIELD_EXT_NAME has two fields.
     */
    public static final String FIELD_EXT_NAME = "extension,name";

    public static final String FIELD_FILE_NAME = "file,name";

    public static final String FIELD_TYPE_NAME = "type,name";

    public static final String FIELD_PRIORITY_TYPE_NAME = "priority,type,name";

    public static final String FIELD_TITLE_NAME = "title,name";

    public static final String FIELD_ALBUM_TITLE_NAME = "album,title,name";

    public static final String FIELD_TRACK_TITLE_NAME = "track,title,name";

    public static final String FIELD_ARTIST_TITLE_NAME = "artist,title,name";

    public static final String FIELD_GENRE_TITLE_NAME = "genre,title,name";

    public static final String FIELD_CAPTURE_DATE = "captureDate";

    public static final String FIELD_CRT_DATE = "creationDate";

    public static final String FIELD_FILE = "file";

    public static final String FIELD_VER_CRD = "versionCreated";

    public static final String FIELD_ID = "_id";

    public static final String FIELD_EXT = "extension";

    private static final long serialVersionUID = 1779554773310687775L;

    private String mField = FIELD_NAME;

    private String mSortType = SORT_ASC;

    /**
     * Must stay non-null, since toString calls length() on it to choose its format.
     */
    private String mQueryType = "";

    // Optimizations for speed through caching
    protected transient volatile boolean mNeedsRehash = true;

    protected transient volatile int mHashCode = 0;

    public String getField() {
        return mField;
    }

    public void setField(final String field) {
        // Set before the field changes, so the next hashCode call recomputes from the new value.
        mNeedsRehash = true;
        this.mField = field;
    }

    public String getSortType() {
        return mSortType;
    }

    public void setSortType(final String sortType) {
        mNeedsRehash = true;
        this.mSortType = sortType;
    }

    public void setQueryType(final String queryType) {
        mNeedsRehash = true;
        this.mQueryType = queryType;
    }

    public String getQueryType() {
        return mQueryType;
    }

    @Override
    public String toString() {
        // With the defaults this gives "field=name&sortType=asc&"; a query type of "x" gives
        // "field=name&sortType=asc&query=x", which only adds the query pair.
        return (mQueryType.length() == 0) ? "field" + "=" + mField + "&" + "sortType" // $NON-NLS-1$
                + "=" + mSortType + "&" : "field" + "=" + mField + "&" + "sortType" // $NON-NLS-1$
                + "=" + mSortType + "&" + "query" // $NON-NLS-1$
                + "=" + mQueryType; // $NON-NLS-1$
    }

    /**
     * appends a representation of all members to a StringBuilder
     *
     * @param builder
     *            StringBuilder
     */
    public void appendSortInfoDto(final StringBuilder builder) {
        // Builds SortInfoDto hash
        builder.append("$");
        // Writes "$field$sortType$query", leaving a slot empty for null or empty values, so the
        // defaults write "$name$asc$".
        if (!TextUtils.isEmpty(mField)) {
            builder.append(mField);
        }
        builder.append('$');
        if (!TextUtils.isEmpty(mSortType)) {
            builder.append(mSortType);
        }
        builder.append('$');
        if (!TextUtils.isEmpty(mQueryType)) {
            builder.append(mQueryType);
        }
    }

    @Override
    public int hashCode() {
        if (mNeedsRehash) {
            mHashCode = toString().hashCode();
            mNeedsRehash = false;
        }
        return mHashCode;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result;
        if (obj instanceof SortInfoDto) {
            final SortInfoDto sortInfo = ((SortInfoDto) obj);
            result = TextUtils.equals(mField, sortInfo.mField) && TextUtils.equals(mSortType, sortInfo.mSortType)
                    && TextUtils.equals(mQueryType, sortInfo.mQueryType);
        } else {
            // Any object that is not a SortInfoDto, including null, falls to Object.equals, which
            // compares identity and so yields false.
            result = super.equals(obj);
        }
        return result;
    }

}
