/*
 * Maps the current row of the inherited cursor mCursor to a PDGroupspaceItem, reading each column
 * by name. The share uid becomes the item's identity, and the dates, name, member count, maximum
 * size, owner flag and repository id are copied onto it. The cursor must already be positioned,
 * because only the row under it is read.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.impl.api.BPDItemListCursor;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.util.LogImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Transforms the rows of the local shares cursor into IPDGroupspaceItem.
 */
public class BPDGroupspaceItemListCursorShares extends BPDItemListCursor<IPDGroupspaceKey, IPDGroupspaceItem> {

    private static final String TAG = "BPDItemListCursorShares";

    public BPDGroupspaceItemListCursorShares() {
        super();
    }

    @Override
    public IPDGroupspaceItem convertDataToPDItem() {
        // Stays null, and is returned as null, when no cursor has been set.
        PDGroupspaceItem item = null;

        if (null != mCursor) {
            new LogImpl();
            // No time zone is set on the format, so timestamps are read in the JVM's default zone.
            // Locale.US keeps the parsing of digits fixed whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat
                    ("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

            String shareUid = mCursor.getString(mCursor
                    .getColumnIndex("share_uid"));

            // Create the PDItem using the share uid
            item = new PDGroupspaceItem(shareUid);
            String value = mCursor.getString(mCursor
                    .getColumnIndex("creation_date"));
            // A null or empty column leaves the creation date unset. A string that does not match
            // the pattern is ignored the same way, because the ParseException is swallowed.
            if (!TextUtils.isEmpty(value)) {
                try {
                    Date creationDate = sdf.parse(value);
                    // Stored as epoch milliseconds taken from Date.getTime.
                    item.setCreationDate(creationDate.getTime());
                } catch (ParseException e) {
                    // nothing to do
                }
            }

            value = mCursor.getString(mCursor
                    .getColumnIndex("last_modified_date"));
            if (!TextUtils.isEmpty(value)) {
                try {
                    Date curenLmd = sdf.parse(value);
                    item.setLastModifiedDate(curenLmd.getTime());
                } catch (ParseException e) {
                    // nothing to do
                }
            }

            item.setNameEx(mCursor.getString(
                    mCursor.getColumnIndex("name")));

            item.setMemberCount(mCursor.getInt(mCursor.getColumnIndex("total_members_count")));

            item.setMaxSizeEx(mCursor.getInt(
                    mCursor.getColumnIndex("max_size")));

            // Only the value 1 sets the owner flag; 0 or any other number clears it.
            if (mCursor.getInt(mCursor.getColumnIndex("owner")) == 1) {
                item.setOwner(true);
            } else {
                item.setOwner(false);
            }

            // The repository id is held on the key rather than the item, so the key from getKey is
            // cast to PDGroupspaceKey to set it.
            IPDGroupspaceKey groupspaceKey = item.getKey();
            ((PDGroupspaceKey) groupspaceKey).setRepositoryId(
                    mCursor.getString(mCursor.getColumnIndex("repo_id")));
        }
        return item;
    }
}
