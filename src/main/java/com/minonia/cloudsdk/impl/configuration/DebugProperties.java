/*
 * Holds optional developer overrides read from a properties file on device storage. The
 * constructor resolves the file's path through getPathToFile and loads the file only if it exists,
 * swallowing any failure. The getters look up a key and fall back to the caller's default when
 * nothing was loaded or the value is empty; getValue instead returns null in those cases. The
 * public String constants are the key names that callers pass to these getters.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileInputStreamFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class DebugProperties
{
    private static final String LOG_TAG = "DebugProperties";
    public static final String LOG_TO_LOGCAT = "log.to.logcat";

    public static final String ENRICHMENT_HEADER_VALUE = "fake.msisdn";
    public static final String ENRICHMENT_REGISTRATION_HEADER_VALUE = "fake.registration.msisdn";

    /**
     * Stays null when the file is absent or the constructor failed before loading; every getter
     * checks for null first.
     */
    private Properties debugProps = null;

    public static final String UPGRADE_ADDRESS_OVERRIDE = "upgrade.url";

    public static final String DISABLE_GZIP = "disable.gzip";
    public static final String SNCCONFIG_ADDRESS_OVERRIDE = "sncconfig.url";
    public static final String TRUST_ALL_CERTIFICATES = "trust.all.certificates";
    public static final String BACKUP_DONT_START_IN_MINS = "backup.dont.start.in.mins";

    public static final String BACKUP_REPEAT_INTERVAL_MINS = "backup.repeat.interval.mins";
    public static final String MIN_CHUNK_SIZE_KB = "min.chunk.size.kb";
    public static final String MAX_CHUNK_SIZE_KB = "max.chunk.size.kb";
    public static final String CLONE_VCF_FILES_TO_EXTERNAL_STORAGE = "clone.vcf.files.to.external.storage";
    public static final String UPLOAD_THREAD_COUNT = "upload.thread.count";
    public static final String FORCE_CONFIG_UPDATE_WITH_VERSION = "force.config.update.with.version";

    public static final String MCC_OVERRIDE = "fake.mcc";

    public static final String LOCAL_SNC_CONFIG ="local.snc.config";
    public static final String FORCE_NEED_TO_BE_DEFAULT_SMS_APP = "force.need.to.be.default.sms.app";
    public static final String DEBUG_SNAPSHOT="debug.snapshot";
    public static final String ENABLE_MCT_NETWORK_VALIDATION="enable.mct.network.validation";
    
    private final Storage mStorage;
    private final FileFactory mFileFactory;
    private final FileInputStreamFactory mFileInputStreamFactory;
    
    public DebugProperties(final Context applicationContext,
    		final FileFactory fileFactory,
    		final FileInputStreamFactory fileInputStreamFactory,
    		final String fileName,
    		final Storage storage){
    	mFileFactory=fileFactory;
    	mFileInputStreamFactory=fileInputStreamFactory;
    	mStorage=storage;
        // Exceptions from path resolution, file creation or loading are all caught below, so
        // construction never fails because of the debug file.
        try {
            final String pathToFile = getPathToFile(fileName);
            final File propertiesFile = mFileFactory.createFile(pathToFile);

            if (propertiesFile.exists()) {
                loadDebugProperties(pathToFile);
            }
        } catch (final Exception e) {
            // debug properties are optional
        }
    }

    /**
     * With a storage directory the result is dir + "/" + name. Without one, or if the storage
     * calls throw, the bare name is returned, e.g. "debug.properties" unchanged. The directory
     * of the secondary storage is preferred when it is mounted; the preferred storage's directory
     * is used only otherwise.
     */
    public String getPathToFile(final String debugPropertiesFileName) {
        String dir = null;
        try {
            // Only the exact MEDIA_MOUNTED state selects the secondary storage; any other state,
            // such as read-only mounted, falls through to the preferred directory.
            if (Environment.MEDIA_MOUNTED.equals(mStorage.getSecondaryStorageState(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS))) {
                dir = mStorage.getSecondaryStorageDir(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath();
            } else if (mStorage.getPreferredStorageDir(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS) != null) {
                dir = mStorage.getPreferredStorageDir(LOG_TAG, HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath();
            }
        } catch (final Exception fex) {
        }

        if (dir != null) {
            return dir+"/"+debugPropertiesFileName;
        } else {
            return debugPropertiesFileName;
        }
    }

    /**
     * Creates a fresh Properties before opening the stream, so even when opening or parsing fails
     * debugProps is non-null: missing keys then give defaults, and entries read before a parse
     * failure remain. Returns true only when load completed, and the constructor ignores the
     * result.
     */
    private boolean loadDebugProperties(String path) {
        debugProps = new Properties();

        boolean result = false;
        FileInputStream is = null;
        try {
            is = mFileInputStreamFactory.createFileInputStream(path);
            debugProps.load(is);
            result = true;
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(is);
        }

        return result;
    }

    /**
     * An empty value counts as absent, so a line "upgrade.url=" keeps the default rather than
     * returning "".
     */
    public String getOverrideValue(String property, String defaultValue) {
        String overrideValue = defaultValue;
        if (debugProps != null) {
            String value = debugProps.getProperty(property);
            if (!TextUtils.isEmpty(value)) {
                overrideValue = value;
            }
        }

        return overrideValue;
    }

    public int getIntegerOverrideValue(String property, int defaultValue) {
        return getIntegerOverrideValue(property, defaultValue, 1);
    }

    /**
     * The parsed value is multiplied: with multiplyBy 60, a value of "5" yields 300. The default
     * is returned as given, not multiplied. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public int getIntegerOverrideValue(String property, int defaultValue, int multiplyBy) {
        int intValue = defaultValue;
        if (debugProps != null) {
            String value = debugProps.getProperty(property);
            if (!TextUtils.isEmpty(value)) {
                intValue = Integer.parseInt(value) * multiplyBy ;
            }
        }

        return intValue;
    }

    /**
     * There is no default and no empty check here: it returns null when nothing was loaded or the
     * key is missing, and it returns an empty value as "".
     */
    public String getValue(String property) {
        String value = null;
        if (debugProps != null) {
            value = debugProps.getProperty(property);
        }

        return value;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case, so a non-empty value such as "yes"
     * or "1" yields false rather than the default.
     */
    public boolean getBooleanOverrideValue(String property, boolean defaultValue) {
        boolean value = defaultValue;
        if (debugProps != null) {
            String valueStr = debugProps.getProperty(property);
            if (!TextUtils.isEmpty(valueStr)) {
                value = Boolean.parseBoolean(valueStr);
            }
        }

        return value;
    }
}
