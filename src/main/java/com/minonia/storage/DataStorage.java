package com.minonia.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.minonia.storage.exceptions.FallbackException;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Where the SDK keeps its files, and the writing of downloaded configuration files.
 * <p>
 * Everything lives under a root directory on the storage in use: the preferred (internal) storage,
 * or the secondary (external) one after {@link #setUseSecondaryStorage(boolean)}. Under the root:
 * <ul>
 * <li>the configuration files, in {@code .cloudsdk/config/} (client, carrier and SNC files, named
 * as given to the constructor);</li>
 * <li>the caches, in {@code .cloudsdk/cache/} ({@code list/} and {@code share/});</li>
 * <li>the download folder named by the configuration, with its own hidden {@code .cloudsdk/}
 * directory for previews ({@code preview/}) and temporary files ({@code temp/}).</li>
 * </ul>
 * Folder paths are returned with a trailing '/'.
 */
public class DataStorage {

    private static final String LOG_TAG = "DataStorage";

    static final String HIDDEN_FOLDER = Storage.HIDDEN_FOLDER_NAME;
    static final String CONFIG_FOLDER = "config";
    static final String CACHE_FOLDER = "cache";
    static final String LIST_CACHE_FOLDER = "list";
    static final String SHARE_CACHE_FOLDER = "share";
    static final String PREVIEW_FOLDER = "preview";
    static final String TEMP_FOLDER = "temp";
    static final String NO_MEDIA_FILE = ".nomedia";

    static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CHUNK_CHARS = 8192;

    /**
     * Set by the application once it has started.
     */
    public boolean initialized;

    private final Log mLog;
    private final Context mContext;
    private final Storage mStorage;
    private final StatFsFactory mStatFsFactory;
    private final FileFactory mFileFactory;
    private final FileOutputStreamFactory mFileOutputStreamFactory;
    private final CustomFileInputStreamFactory mCustomFileInputStreamFactory;
    private final String mClientConfigName;
    private final String mCarrierConfigName;
    private final String mSncConfigName;

    private volatile boolean mUseSecondaryStorage;
    /** Root of the storage in use; found again when the storage choice changes. */
    private volatile File mRootDir;
    private BroadcastReceiver mStorageReceiver;

    public DataStorage(Log log, Context context, Storage storage, StatFsFactory statFsFactory, FileFactory fileFactory,
            FileOutputStreamFactory fileOutputStreamFactory, CustomFileInputStreamFactory customFileInputStreamFactory,
            String clientConfigName, String carrierConfigName, String sncConfigName) {
        mLog = log;
        mContext = context;
        mStorage = storage;
        mStatFsFactory = statFsFactory;
        mFileFactory = fileFactory;
        mFileOutputStreamFactory = fileOutputStreamFactory;
        mCustomFileInputStreamFactory = customFileInputStreamFactory;
        mClientConfigName = clientConfigName;
        mCarrierConfigName = carrierConfigName;
        mSncConfigName = sncConfigName;
    }

    // ---------------------------------------------------------------------------------------------
    // Storage choice

    /**
     * Chooses the secondary (external) storage instead of the preferred one, or back.
     */
    public void setUseSecondaryStorage(boolean useSecondaryStorage) {
        if (mUseSecondaryStorage != useSecondaryStorage) {
            mUseSecondaryStorage = useSecondaryStorage;
            mRootDir = null;
            mLog.d(LOG_TAG, "secondary storage in use: ", useSecondaryStorage);
        }
    }

    public boolean isUsingSecondaryStorage() {
        return mUseSecondaryStorage;
    }

    /**
     * Records the download folder named by the configuration and, if asked, creates the folders.
     *
     * @param tag names the caller in the log
     */
    public void setupPaths(String tag, boolean createFolders, String downloadFolder) {
        String folder = normalizeFolder(downloadFolder);
        mRootDir = null;
        mLog.d(LOG_TAG, tag, ": storage root ", getRootDir(), ", download folder '", folder, "'");
        if (createFolders) {
            mkdirs(getConfigDir());
            mkdirs(new File(getListCachePath()));
            mkdirs(new File(getShareCachePath()));
            mkdirs(new File(getDownloadPath(tag, folder)));
        }
    }

    /**
     * Detects the storages again, uses the preferred one if it can be written (else the secondary
     * one), then sets the paths up as {@link #setupPaths} does.
     */
    public void resetPaths(String tag, boolean createFolders, String downloadFolder) {
        HandsetStorageDetails details = mStorage.detect(tag, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        boolean preferredOk = Environment.MEDIA_MOUNTED.equals(details.getPreferredStorageState());
        boolean secondaryOk = Environment.MEDIA_MOUNTED.equals(details.getSecondaryStorageState());
        setUseSecondaryStorage(!preferredOk && secondaryOk);
        setupPaths(tag, createFolders, downloadFolder);
    }

    /**
     * Called after a write failed on the storage in use: detects the storages again for the given
     * reason and moves to the other storage when it is mounted, then sets the paths up (creating
     * the folders) so the write can be tried again.
     */
    public void redetectStorage(String tag, HandsetStorageDetectionReason reason, String downloadFolder) {
        HandsetStorageDetails details = mStorage.detect(tag, reason);
        String otherState = mUseSecondaryStorage ? details.getPreferredStorageState() : details.getSecondaryStorageState();
        if (Environment.MEDIA_MOUNTED.equals(otherState)) {
            setUseSecondaryStorage(!mUseSecondaryStorage);
        }
        setupPaths(tag, true, downloadFolder);
    }

    /**
     * Listens for storage volumes being mounted or removed; when the secondary storage in use goes
     * away, the preferred storage is used again. Registers once.
     */
    public synchronized void registerStorageReceiver(Context context) {
        if (mStorageReceiver != null) {
            return;
        }
        mStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                mLog.d(LOG_TAG, "storage event ", intent.getAction());
                if (mUseSecondaryStorage && !mStorage.isExternalStorageAvailable(LOG_TAG,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS)) {
                    setUseSecondaryStorage(false);
                }
                mRootDir = null;
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        context.registerReceiver(mStorageReceiver, filter);
    }

    // ---------------------------------------------------------------------------------------------
    // Paths

    /**
     * @return the root directory of the storage in use
     */
    public String getStoragePath(String tag) {
        return getRootDir().getAbsolutePath();
    }

    /**
     * @return the directory of the secondary (external) storage, or null when there is none
     */
    public String getExternalStoragePath(String tag, HandsetStorageDetectionReason reason) {
        File dir = mStorage.getSecondaryStorageDir(tag, reason);
        return (dir == null) ? null : dir.getAbsolutePath();
    }

    public String getClientConfigFilePath() {
        return new File(getConfigDir(), mClientConfigName).getAbsolutePath();
    }

    public String getSncConfigFilePath() {
        return new File(getConfigDir(), mSncConfigName).getAbsolutePath();
    }

    public String getCarrierConfigFilePath() {
        return new File(getConfigDir(), mCarrierConfigName).getAbsolutePath();
    }

    /**
     * @return the folder holding all caches
     */
    public String getCachePath() {
        return folderPath(new File(new File(getRootDir(), HIDDEN_FOLDER), CACHE_FOLDER));
    }

    /**
     * @return the folder of the cached lists
     */
    public String getListCachePath() {
        return getCachePath() + LIST_CACHE_FOLDER + "/";
    }

    /**
     * @return the folder of the cached share data
     */
    public String getShareCachePath() {
        return getCachePath() + SHARE_CACHE_FOLDER + "/";
    }

    /**
     * @param downloadFolder the folder named by the configuration; null or empty means the root
     * @return the folder downloaded files go to
     */
    public String getDownloadPath(String tag, String downloadFolder) {
        String folder = normalizeFolder(downloadFolder);
        File dir = TextUtils.isEmpty(folder) ? getRootDir() : new File(getRootDir(), folder);
        return folderPath(dir);
    }

    /**
     * @return the hidden working folder inside the download folder
     */
    public String getHiddenPath(String tag, String downloadFolder) {
        return getDownloadPath(tag, downloadFolder) + HIDDEN_FOLDER + "/";
    }

    /**
     * @return the folder of the cached preview images
     */
    public String getPreviewPath(String tag, String downloadFolder) {
        return getHiddenPath(tag, downloadFolder) + PREVIEW_FOLDER + "/";
    }

    /**
     * Creates {@code folderPath} if needed and puts an empty ".nomedia" file in it, so media
     * scanners leave the files in it out of the galleries.
     *
     * @return true when the marker file exists afterwards
     */
    public boolean createNoMediaFile(String folderPath) {
        File dir = mFileFactory.createFile(folderPath);
        mkdirs(dir);
        File marker = new File(dir, NO_MEDIA_FILE);
        try {
            return marker.exists() || marker.createNewFile();
        } catch (IOException e) {
            mLog.w(LOG_TAG, "cannot create ", marker, ": ", e);
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Files

    /**
     * Reads the whole stream as UTF-8 text into {@code buffer} (in pieces of up to 8192
     * characters) and closes it.
     *
     * @return the number of bytes the text takes when written back as UTF-8
     */
    public int readToBuffer(InputStream in, List<String> buffer) throws IOException {
        if (in == null) {
            throw new IOException("no content to read");
        }
        int bytes = 0;
        Reader reader = new InputStreamReader(in, UTF_8);
        try {
            char[] chars = new char[CHUNK_CHARS];
            int n;
            while ((n = reader.read(chars)) != -1) {
                String piece = new String(chars, 0, n);
                buffer.add(piece);
                bytes += piece.getBytes(UTF_8).length;
            }
        } finally {
            reader.close();
        }
        return bytes;
    }

    /**
     * Writes the pieces read by {@link #readToBuffer} to {@code path}, replacing the file.
     *
     * @param size the bytes the pieces take, as returned by {@link #readToBuffer}
     * @throws FallbackException when the storage lacks room for {@code size} bytes or the file
     *             can't be written
     */
    public void writeBuffer(List<String> buffer, String path, int size) throws FallbackException {
        File target = mFileFactory.createFile(path);
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new FallbackException("cannot create folder " + dir);
        }
        long available = getAvailableBytes(dir);
        if (available >= 0 && available < size) {
            throw new FallbackException("no room for " + size + " bytes in " + dir + " (" + available + " free)");
        }
        Writer writer = null;
        try {
            OutputStream out = mFileOutputStreamFactory.createFileOutputStream(target.getAbsolutePath(), false);
            writer = new OutputStreamWriter(out, UTF_8);
            for (String piece : buffer) {
                writer.write(piece);
            }
            writer.flush();
        } catch (IOException e) {
            throw new FallbackException("cannot write " + target, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // the content was flushed above
                }
            }
        }
    }

    /**
     * Opens a file of this storage for reading.
     */
    public CustomFileInputStream openFileInputStream(String path) throws FileNotFoundException {
        return mCustomFileInputStreamFactory.createCustomFileInputStream(path);
    }

    /**
     * Deletes the temporary files of the download folder and, unless {@code keepPreviews}, the
     * cached preview images.
     */
    public void cleanUp(String tag, boolean keepPreviews, String downloadFolder) {
        mLog.d(LOG_TAG, tag, ": clean up, keep previews ", keepPreviews);
        deleteFolder(getHiddenPath(tag, downloadFolder) + TEMP_FOLDER, false);
        if (!keepPreviews) {
            deleteFolder(getPreviewPath(tag, downloadFolder), false);
        }
    }

    /**
     * Deletes everything in a folder, and the folder itself when {@code removeFolder} is set.
     * Files that can't be deleted are left.
     */
    public void deleteFolder(String path, boolean removeFolder) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = mFileFactory.createFile(path);
        deleteContents(dir);
        if (removeFolder) {
            dir.delete();
        }
    }

    // ---------------------------------------------------------------------------------------------

    private File getRootDir() {
        File root = mRootDir;
        if (root == null) {
            HandsetStorageDetectionReason reason = HandsetStorageDetectionReason.READ_WRITE_ACCESS;
            root = mUseSecondaryStorage ? mStorage.getSecondaryStorageDir(LOG_TAG, reason)
                    : mStorage.getPreferredStorageDir(LOG_TAG, reason);
            if (root == null) {
                root = mContext.getFilesDir();
            }
            mRootDir = root;
        }
        return root;
    }

    private File getConfigDir() {
        return new File(new File(getRootDir(), HIDDEN_FOLDER), CONFIG_FOLDER);
    }

    private long getAvailableBytes(File dir) {
        if (dir == null) {
            return -1;
        }
        try {
            StatFs statFs = mStatFsFactory.createStatFs(dir.getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (RuntimeException e) {
            // no statistics for this path: let the write itself tell
            return -1;
        }
    }

    private void mkdirs(File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            mLog.w(LOG_TAG, "cannot create ", dir);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    private static String folderPath(File dir) {
        String path = dir.getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * The configured folder is taken relative to the root: leading and trailing '/' are dropped.
     */
    private static String normalizeFolder(String folder) {
        if (folder == null) {
            return "";
        }
        String f = folder.trim();
        while (f.startsWith("/")) {
            f = f.substring(1);
        }
        while (f.endsWith("/")) {
            f = f.substring(0, f.length() - 1);
        }
        return f;
    }
}
