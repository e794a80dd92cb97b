package com.minonia.cloudsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small cache of byte values on disk, bounded in total size, that drops the least recently used
 * entries first.
 * <p>
 * Each entry has a string key and a fixed number of values (valueCount), stored as the files
 * "&lt;sha1 of key&gt;.&lt;index&gt;" in the cache directory. A value is written to a ".tmp" file
 * first and only takes the final name on {@link Editor#commit()}, so a reader never sees half a
 * value. The order of use is kept in memory and, across restarts, in the files' modification times.
 * A "version" file holds the application version the cache was written with; opening with another
 * version empties the cache.
 */
public final class DiskLruCache {

    static final String VERSION_FILE = "version";
    static final String TEMP_SUFFIX = ".tmp";

    private final File mRootDirectory;
    private final File mDirectory;
    private final int mAppVersion;
    private final int mValueCount;
    private final long mMaxSize;

    /** Entries by hashed key, least recently used first. */
    private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<String, Entry>(16, 0.75f, true);

    private long mSize;
    private boolean mClosed;
    private long mNextEditorId;

    private DiskLruCache(File rootDirectory, File directory, int appVersion, int valueCount, long maxSize) {
        mRootDirectory = rootDirectory;
        mDirectory = directory;
        mAppVersion = appVersion;
        mValueCount = valueCount;
        mMaxSize = maxSize;
    }

    /**
     * Opens the cache in {@code directory}, creating it if needed, and reads back the entries
     * already stored there.
     *
     * @param rootDirectory the top directory the cache lives under (may be the directory itself);
     *            {@link #mkdirsIfRequired()} recreates both when they were removed
     * @param directory the directory holding the cache files
     * @param appVersion version of the stored data; a cache written with another version is emptied
     * @param valueCount number of values per entry, at least 1
     * @param maxSize most bytes the values may take together, at least 1
     * @throws IOException when the directory can't be created or read
     */
    public static DiskLruCache open(File rootDirectory, File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        DiskLruCache cache = new DiskLruCache(rootDirectory, directory, appVersion, valueCount, maxSize);
        cache.mkdirsIfRequired();
        if (!directory.isDirectory()) {
            throw new IOException("cannot create cache directory " + directory);
        }
        if (cache.readVersion() != appVersion) {
            cache.deleteContents();
            cache.writeVersion();
        }
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    /**
     * Returns the stored values of {@code key}, or null when there is no complete entry. The
     * entry becomes the most recently used one.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        String name = hash(key);
        Entry entry = mEntries.get(name);
        if (entry == null) {
            return null;
        }
        InputStream[] ins = new InputStream[mValueCount];
        try {
            for (int i = 0; i < mValueCount; i++) {
                ins[i] = new FileInputStream(valueFile(name, i));
            }
        } catch (FileNotFoundException e) {
            // a value file went missing behind our back: the entry is gone
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            removeEntry(name);
            return null;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < mValueCount; i++) {
            valueFile(name, i).setLastModified(now);
        }
        return new Snapshot(ins);
    }

    /**
     * Starts writing the values of {@code key}. The entry is replaced only when the editor is
     * committed; until then readers keep seeing the old values. Returns null once the cache is
     * closed.
     */
    public synchronized Editor edit(String key) {
        if (mClosed) {
            return null;
        }
        return new Editor(hash(key));
    }

    /**
     * Drops the entry of {@code key} and its files.
     *
     * @return true if there was such an entry
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        String name = hash(key);
        if (!mEntries.containsKey(name)) {
            return false;
        }
        removeEntry(name);
        return true;
    }

    /**
     * Brings the cache back under its size bound, dropping the least recently used entries.
     */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    /**
     * Closes the cache; the stored values stay on disk for the next {@link #open}.
     */
    public synchronized void close() throws IOException {
        mClosed = true;
        mEntries.clear();
    }

    /**
     * Closes the cache and deletes all its files.
     */
    public synchronized void delete() throws IOException {
        close();
        deleteContents();
        mSize = 0;
    }

    /**
     * Recreates the cache directory (and the root directory) if they were removed, for example by
     * the user clearing the storage.
     *
     * @return true when a directory had to be created and now exists
     */
    public synchronized boolean mkdirsIfRequired() {
        boolean created = false;
        boolean directoryMissing = !mDirectory.exists();
        if (mRootDirectory != null && !mRootDirectory.exists()) {
            created = mRootDirectory.mkdirs();
        }
        if (directoryMissing) {
            if (!mDirectory.exists()) {
                created = mDirectory.mkdirs();
            }
            if (mDirectory.isDirectory()) {
                // every stored value went with the directory
                mEntries.clear();
                mSize = 0;
                writeVersionQuietly();
            }
        }
        return created;
    }

    // -------------------------------------------------------------------------------------------

    private void checkNotClosed() throws IOException {
        if (mClosed) {
            throw new IOException("cache is closed");
        }
    }

    private File valueFile(String name, int index) {
        return new File(mDirectory, name + "." + index);
    }

    private File tempFile(String name, int index) {
        return new File(mDirectory, name + "." + index + TEMP_SUFFIX);
    }

    private void removeEntry(String name) {
        Entry entry = mEntries.remove(name);
        if (entry != null) {
            mSize -= entry.totalLength();
        }
        for (int i = 0; i < mValueCount; i++) {
            File f = valueFile(name, i);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Entry>> it = mEntries.entrySet().iterator();
        List<String> evicted = new ArrayList<String>();
        long size = mSize;
        while (size > mMaxSize && it.hasNext()) {
            Map.Entry<String, Entry> eldest = it.next();
            evicted.add(eldest.getKey());
            size -= eldest.getValue().totalLength();
        }
        for (String name : evicted) {
            removeEntry(name);
        }
    }

    private int readVersion() {
        File f = new File(mDirectory, VERSION_FILE);
        if (!f.isFile()) {
            return Integer.MIN_VALUE;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            byte[] buf = new byte[32];
            int n = in.read(buf);
            return (n > 0) ? Integer.parseInt(new String(buf, 0, n, "UTF-8").trim()) : Integer.MIN_VALUE;
        } catch (IOException e) {
            return Integer.MIN_VALUE;
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        } finally {
            closeQuietly(in);
        }
    }

    private void writeVersion() throws IOException {
        OutputStream out = new FileOutputStream(new File(mDirectory, VERSION_FILE));
        try {
            out.write(String.valueOf(mAppVersion).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private void writeVersionQuietly() {
        try {
            writeVersion();
        } catch (IOException e) {
            // the next open rebuilds it
        }
    }

    private void deleteContents() {
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
        mEntries.clear();
    }

    /**
     * Rebuilds the entries from the files on disk, oldest use first. Left-over temporary files and
     * incomplete entries are deleted.
     */
    private void readEntries() {
        mEntries.clear();
        mSize = 0;
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        final Map<String, Entry> found = new HashMap<String, Entry>();
        for (File f : files) {
            String fileName = f.getName();
            if (VERSION_FILE.equals(fileName) || !f.isFile()) {
                continue;
            }
            if (fileName.endsWith(TEMP_SUFFIX)) {
                f.delete();
                continue;
            }
            int dot = fileName.lastIndexOf('.');
            int index = -1;
            if (dot > 0) {
                try {
                    index = Integer.parseInt(fileName.substring(dot + 1));
                } catch (NumberFormatException e) {
                    index = -1;
                }
            }
            if (index < 0 || index >= mValueCount) {
                f.delete();
                continue;
            }
            String name = fileName.substring(0, dot);
            Entry entry = found.get(name);
            if (entry == null) {
                entry = new Entry(mValueCount);
                found.put(name, entry);
            }
            entry.lengths[index] = f.length();
            entry.present[index] = true;
            entry.lastUsed = Math.max(entry.lastUsed, f.lastModified());
        }
        List<String> names = new ArrayList<String>(found.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                long l = found.get(lhs).lastUsed;
                long r = found.get(rhs).lastUsed;
                return (l < r) ? -1 : ((l == r) ? 0 : 1);
            }
        });
        for (String name : names) {
            Entry entry = found.get(name);
            if (entry.isComplete()) {
                mEntries.put(name, entry);
                mSize += entry.totalLength();
            } else {
                for (int i = 0; i < mValueCount; i++) {
                    valueFile(name, i).delete();
                }
            }
        }
    }

    private synchronized void completeEdit(Editor editor) throws IOException {
        checkNotClosed();
        String name = editor.mName;
        Entry old = mEntries.get(name);
        for (int i = 0; i < mValueCount; i++) {
            if (!editor.mWritten[i] && (old == null || !old.present[i])) {
                // a new entry needs every value
                discardTemps(editor);
                throw new IOException("value " + i + " of a new entry was not written");
            }
        }
        Entry entry = (old != null) ? old : new Entry(mValueCount);
        for (int i = 0; i < mValueCount; i++) {
            if (editor.mWritten[i]) {
                File temp = tempFile(editor.mTempName, i);
                File target = valueFile(name, i);
                if (target.exists() && !target.delete()) {
                    throw new IOException("cannot replace " + target);
                }
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot store " + target);
                }
                mSize += target.length() - entry.lengths[i];
                entry.lengths[i] = target.length();
                entry.present[i] = true;
            }
        }
        entry.lastUsed = System.currentTimeMillis();
        mEntries.put(name, entry);
        trimToSize();
    }

    private void discardTemps(Editor editor) {
        for (int i = 0; i < mValueCount; i++) {
            File temp = tempFile(editor.mTempName, i);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private static String hash(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** Sizes of one entry's values. */
    private static final class Entry {
        final long[] lengths;
        final boolean[] present;
        long lastUsed;

        Entry(int valueCount) {
            lengths = new long[valueCount];
            present = new boolean[valueCount];
        }

        boolean isComplete() {
            for (boolean p : present) {
                if (!p) {
                    return false;
                }
            }
            return true;
        }

        long totalLength() {
            long total = 0;
            for (long l : lengths) {
                total += l;
            }
            return total;
        }
    }

    /**
     * The values of one entry as they were when {@link DiskLruCache#get(String)} was called. The
     * caller closes the streams it takes.
     */
    public final class Snapshot {
        private final InputStream[] mIns;

        Snapshot(InputStream[] ins) {
            mIns = ins;
        }

        /**
         * @return the stream of the value at {@code index}
         */
        public InputStream getInputStream(int index) {
            return mIns[index];
        }
    }

    /**
     * Writes the values of one entry; nothing is visible to readers until {@link #commit()}.
     */
    public final class Editor {
        private final String mName;
        private final boolean[] mWritten;
        private final String mTempName;

        Editor(String name) {
            mName = name;
            mTempName = name + "-" + (mNextEditorId++);
            mWritten = new boolean[mValueCount];
        }

        /**
         * @return a stream that writes the value at {@code index}, replacing any earlier one
         */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                checkNotClosed();
                mkdirsIfRequired();
                mWritten[index] = true;
                return new FileOutputStream(tempFile(mTempName, index));
            }
        }

        /**
         * Publishes the written values, then drops old entries if the cache grew over its bound.
         * The streams from {@link #newOutputStream(int)} must be flushed (or closed) first.
         */
        public void commit() throws IOException {
            completeEdit(this);
        }
    }
}
