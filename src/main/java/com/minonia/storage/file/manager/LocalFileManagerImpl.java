package com.minonia.storage.file.manager;

import com.minonia.storage.DataStorage;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.RandomAccessFileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Local file handling of the SDK: the upload size check, and the local file a download is
 * written to ({@link #openLocalFile}), whose progress the {@link LocalFileManager} methods report.
 */
public class LocalFileManagerImpl implements LocalFileManager {

    private static final String LOG_TAG = "LocalFileManagerImpl";

    private final Log mLog;
    private final Storage mStorage;
    private final DataStorage mDataStorage;
    private final FileOutputStreamFactory mFileOutputStreamFactory;
    private final RandomAccessFileFactory mRandomAccessFileFactory;
    private final boolean mCreateFolders;

    private volatile String mLocalPath;
    private volatile long mSize;

    /**
     * @param createFolders when set, {@link #openLocalFile} creates the missing parent folders
     */
    public LocalFileManagerImpl(Log log, Storage storage, DataStorage dataStorage,
            FileOutputStreamFactory fileOutputStreamFactory, RandomAccessFileFactory randomAccessFileFactory,
            boolean createFolders) {
        mLog = log;
        mStorage = storage;
        mDataStorage = dataStorage;
        mFileOutputStreamFactory = fileOutputStreamFactory;
        mRandomAccessFileFactory = randomAccessFileFactory;
        mCreateFolders = createFolders;
    }

    /**
     * @param fileLength size of a file to upload, in bytes
     * @param maxSizeKb the largest upload allowed, in KB; 0 or less means no limit
     * @return true when the file may be uploaded
     */
    public boolean checkFileSize(long fileLength, long maxSizeKb) {
        return maxSizeKb <= 0 || fileLength <= maxSizeKb * 1024L;
    }

    /**
     * Opens (creating it if needed) the local file a download of {@code size} bytes is written
     * to, and makes it the file this manager reports on. Writing at the end of what is already
     * there resumes a download.
     */
    public RandomAccessFile openLocalFile(String path, long size) throws FileNotFoundException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (mCreateFolders && parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            mLog.w(LOG_TAG, "cannot create ", parent);
        }
        RandomAccessFile file = mRandomAccessFileFactory.createRandomAccessFile(path, "rw");
        mLocalPath = path;
        mSize = size;
        return file;
    }

    @Override
    public String getLocalPath() {
        return mLocalPath;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public void setSize(long size) {
        mSize = size;
    }

    @Override
    public long getDownloadedSize() {
        String path = mLocalPath;
        return (path == null) ? 0 : new File(path).length();
    }
}
