package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and WHERE clause of a query step by step: each where() adds one clause, the
 * clauses are ANDed (each in parentheses) and their arguments kept in order, then query() runs it.
 */
public class SelectionBuilder {

    private static final String TAG = "SelectionBuilder";

    private final Log mLog;
    private String mTable = null;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder(Log log) {
        mLog = log;
    }

    /**
     * Sets the table the query reads.
     */
    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Adds a clause ANDed with the earlier ones. An empty selection adds nothing, and then must
     * come without arguments.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    /**
     * Runs the query on the table with the clauses built so far.
     */
    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, null, null, orderBy, null);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having, String orderBy, String limit) {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
        mLog.d(TAG, "query(columns=", columns == null ? null : Arrays.toString(columns), ") table=", mTable, " where=", getSelection());
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), groupBy, having, orderBy, limit);
    }
}
