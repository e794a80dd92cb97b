package com.minonia.mct.sdk.content.extractors;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.Extractor;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Base for extractors that turn the rows of a content-provider cursor into files, leaving out
 * excluded extensions.
 */
abstract public class MediaExtractor implements Extractor {

    final List<String> extensions;
    final Log log;
    final ContentResolver resolver;
    int columnIndex = -1;
    private int skippedCount = 0;
    protected Context context;

    protected MediaExtractor(Context context, String excludedExtensions, Log log) {
        this.log = log;
        this.context = context;
        this.resolver = context.getContentResolver();
        // "".split(",") yields [""], so the two-argument constructor excludes files with no
        // extension. The empty branch is taken only for input such as "," that splits to nothing.
        String[] extensionsArray = excludedExtensions.toLowerCase().split(",");
        this.extensions = extensionsArray.length == 0 ? new ArrayList<String>() : Arrays.asList(extensionsArray);
    }

    protected MediaExtractor(Context context, Log log) {
        this(context,"", log);
    }

    public List<com.minonia.mct.sdk.transfer.File> extract(final ContentProgress progress) {
        int progressCounter = 0;
        List<com.minonia.mct.sdk.transfer.File> files = new ArrayList<com.minonia.mct.sdk.transfer.File>();
        // Reset so getSkippedCount reflects only the latest run.
        skippedCount = 0;
        Cursor cursor = queryCursor();
        if (cursor != null) {
            // The progress total is the full row count, but only added files advance it, so
            // current can stop below count.
            int count = cursor.getCount();
            while (cursor.moveToNext()) {
                java.io.File file = toFile(cursor);
                boolean added = false;
                // Rows whose file is missing are neither returned nor counted as skipped.
                if (file.exists()) {
                    if (!extensions.contains(FilenameUtils.getExtension(file.getAbsolutePath()))) {
                        files.add(new com.minonia.mct.sdk.transfer.File(file.getAbsolutePath()));
                        added = true;
                    } else {
                        skippedCount++;
                    }
                }
                if (added) {
                    progress.onProgress(new ProgressInfo(++progressCounter, count));
                }
            }
            cursor.close();
        }
        progress.onComplete(getSyncTag(), files.size());
        return files;
    }

    public final int getSkippedCount() {
        return skippedCount;
    }

    // The column index is looked up once and cached
    final int resolveColumnIndex(Cursor cursor, String column) {
        // The index from the first cursor is reused for every later call, whatever column is asked
        // for. Every query must keep the column at that same position.
        if (this.columnIndex == -1) {
            this.columnIndex = cursor.getColumnIndex(column);
        }
        return this.columnIndex;
    }

    abstract protected Cursor queryCursor();
    abstract protected java.io.File toFile(Cursor cursor);
    public abstract String getSyncTag();
}
