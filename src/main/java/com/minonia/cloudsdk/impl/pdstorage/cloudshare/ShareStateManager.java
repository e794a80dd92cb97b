/*
 * Keeps two kinds of share state: string tokens in a disk LRU cache under the data storage's share
 * cache path, and a small share-info Bundle stored as JSON in shared preferences. Each cache
 * method calls initCache first, which reuses an open cache or opens a new one, and each reports
 * failure as false or null instead of throwing. Share-info reads and writes serialize on one lock
 * object. startShareInfoUpdate runs a background thread that fetches the unviewed share count,
 * persists it and broadcasts it under an action built from the app's own package name.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;
import com.minonia.storage.DataStorage;
import com.minonia.cloudsdk.utils.DiskLruCache;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class ShareStateManager {
    private static final String TAG = "ShareStateManager";
    private static final long CACHE_SIZE = 65536L;
    /**
     * Each entry's token lives at value index 0.
     */
    private static final int CACHE_VALUE_INDEX_TOKEN = 0;

    private final Gson mGson = new Gson();
    private final Context mContext;
    private final Log mLog;

    private ApiConfigManager mApiConfigManager;
    private final DataStorage mDataStorage;
    private final FileFactory mFileFactory;
    private final PreferencesEndPoint mPreferencesEndPoint;

    private static final String PREF_KEY_SHARE_INFO = "share_info";
    private DiskLruCache mCache;

    /**
     * Guards share-info reads and writes; getShareInfoAccessLock exposes it so other code can hold
     * it across several calls.
     */
    private volatile Object mShareInfoAccessLock = new Object();
    private final CloudShareController mCloudShareController;

    /**
     * Reads the ApiConfigManager from the CloudSDK singleton, so CloudSDK's configuration manager
     * must already be a CloudSDKConfigurationManager or the cast fails.
     */
    public ShareStateManager(Log log, Context context, ICloudSDKShareObject cloudSDKObject,CloudShareController shareController){

        mLog = log;
        mContext = context;
        mDataStorage = cloudSDKObject.getDataStorage();
        mPreferencesEndPoint = cloudSDKObject.getPreferencesEndPoint();
        mFileFactory = new FileFactoryImpl();
        mApiConfigManager = ((CloudSDKConfigurationManager)CloudSDK.getInstance().getConfigurationManager()).getApiConfigManager();

        mCloudShareController = shareController;

    }


    /**
     * Returns true when a usable cache is open. An already open cache only has its directories
     * recreated if needed, and counts only if the path is a directory. Otherwise the directory is
     * created when missing and the cache is opened, and an IOException becomes false. Because
     * every cache operation calls this first, a removed directory is restored lazily.
     */
    private boolean initCache()
    {
        boolean isInitialized = false;
        long elapsedTime = 0;
        String cachePath = mDataStorage.getShareCachePath();
        File cacheDir = mFileFactory.createFile(cachePath);

        if ((mCache != null) && (!mCache.isClosed())) {
            mCache.mkdirsIfRequired();
            if (cacheDir.isDirectory()) {
                isInitialized = true;
            }
        } else {
            File cacheDirFile = mFileFactory.createFile(cachePath);
            boolean accessGranted = false;
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
                if (cacheDir.isDirectory()) {
                    accessGranted = true;
                }
            } else {
                accessGranted = true;
            }

            if (accessGranted) {
                try {
                    long time = System.currentTimeMillis();
                    mCache = DiskLruCache.open(cacheDirFile, cacheDir, 4, 1, CACHE_SIZE);
                    isInitialized = true;
                    elapsedTime = System.currentTimeMillis() - time;
                } catch (IOException e) {
                }
            }
        }

        return isInitialized;
    }

    /**
     * Stores value under key as bytes in the platform default charset, which matches how
     * getCachedToken decodes it. A null or empty key or value, an unavailable cache, a null editor
     * or an IOException all return false.
     */
    public boolean storeTokenInCache(String key,String value) {
        boolean stored = false;

        if(initCache()&&!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)) {
            stored = true;
            OutputStream os = null;
            try {
                DiskLruCache.Snapshot existing = mCache.get(key);
                if (existing != null) {
                    existing.getInputStream(CACHE_VALUE_INDEX_TOKEN).close();
                }

                DiskLruCache.Editor editor = mCache.edit(key);
                if (editor != null) {
                    os = editor.newOutputStream(CACHE_VALUE_INDEX_TOKEN);
                    os.write(value.getBytes());
                    editor.commit();
                    os.close();
                    os = null;
                    mCache.flush();
                } else {
                    stored = false;
                }
            } catch (IOException io) {
                stored = false;
            }
        }
        return stored;
    }

    public boolean removeTokenFromCache(String key) {
        boolean removed  = false;
        if (initCache()){
            // Succeeds unless the cache fails, whether or not the key was present
            removed = true;
            try {
                mCache.remove(key);
            } catch (IOException e) {
                removed = false;
            }
        }

        return removed;
    }

    /**
     * Reads the whole value at index 0 in 8192-byte chunks and decodes it with the default
     * charset. Returns null when the cache can't open, the key is absent or reading fails.
     */
    public String getCachedToken(String key){
        String value=null;
        if (initCache()) {
            InputStream is = null;
            try {
                DiskLruCache.Snapshot snapshot = mCache.get(key);
                if (snapshot != null) {
                    is = snapshot.getInputStream(CACHE_VALUE_INDEX_TOKEN);
                    if(is!=null){
                        int len;
                        int size = 8192;
                        byte[] buf;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        buf = new byte[size];
                        while ((len = is.read(buf, 0, size)) != -1)
                            bos.write(buf, 0, len);
                        buf = bos.toByteArray();
                        value  = new String(buf);
                        bos.close();

                    }
                }
            } catch (IOException e) {

            } finally {
                // Closes the stream on every path, including the IOException that is otherwise
                // ignored.
                IOUtils.closeQuietly(is);
            }
        }
        return value;
    }

    public void startShareInfoUpdate() {
        // Each call starts its own thread and returns at once.
        new Thread(new ShareStateManager.ShareInfoUpdateRunnable(this.mContext, this.mLog, this.mCloudShareController, this)).start();
    }

    /**
     * Returns the last persisted Bundle, or null when nothing was stored, the JSON is malformed,
     * or an empty Bundle was persisted. Values come back through arrayToBundle, so numbers that
     * Gson parses as Double are restored as ints.
     */
    public Bundle getShareInfo() {
        Bundle res = null;
        synchronized(this.mShareInfoAccessLock) {
            SharedPreferences prefs = mPreferencesEndPoint.getSharedPreferences();
            String shareInfoJson = prefs.getString("share_info", null);
            if (shareInfoJson != null) {
                try {
                    Object[][] parsedRes = this.mGson.fromJson(shareInfoJson, Object[][].class);
                    if (parsedRes != null) {
                        res = this.arrayToBundle(parsedRes);
                    }
                } catch (JsonSyntaxException e) {
                }
            }

            return res;
        }
    }

    /**
     * An empty Bundle makes bundleToArray return null, which Gson writes as the JSON text null;
     * getShareInfo then parses that back to null. commit() writes synchronously while the lock is
     * held.
     */
    public void persistShareInfo(Bundle info) {
        synchronized(this.mShareInfoAccessLock) {
            SharedPreferences prefs = mPreferencesEndPoint.getSharedPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            Object[][] infoArray = this.bundleToArray(info);
            String toJson = this.mGson.toJson(infoArray);
            edit.putString("share_info", toJson);
            edit.commit();
        }
    }

    /**
     * Rebuilds a Bundle from the two-row array, with keys in row 0 and values in row 1. Non-String
     * keys, and values that are neither String nor a number, are dropped. Every number is stored
     * with putInt, so fractions are truncated. For example, new_shares_count 3 is saved as JSON 3,
     * read back by Gson into Object as Double 3.0, and restored as int 3 by the Double branch.
     */
    private Bundle arrayToBundle(Object[][] infoArray) {
        Bundle res = new Bundle();
        int stringsCount = infoArray[0].length;

        for(int i = 0; i < stringsCount; ++i) {
            Object key = infoArray[0][i];
            Object value = infoArray[1][i];
            if (key instanceof String) {
                if (value instanceof String) {
                    res.putString((String)key, (String)value);
                } else if (value instanceof Integer) {
                    res.putInt((String)key, (Integer)value);
                } else if (value instanceof Double) {
                    res.putInt((String)key, ((Double)value).intValue());
                } else if (value instanceof Long) {
                    res.putInt((String)key, ((Long)value).intValue());
                } else if (value instanceof Float) {
                    res.putInt((String)key, ((Float)value).intValue());
                } else if (value instanceof Short) {
                    res.putInt((String)key, ((Short)value).intValue());
                } else if (value instanceof Byte) {
                    res.putInt((String)key, ((Byte)value).intValue());
                }
            }
        }

        Object[] args = new Object[]{res.toString()};
        return res;
    }

    /**
     * Values are kept as Bundle.get returns them, so Gson serializes whatever type they are; only
     * String and numeric values survive the trip back through arrayToBundle.
     */
    private Object[][] bundleToArray(Bundle info) {
        Object[][] res = (Object[][])null;
        Object[] args = new Object[]{info.toString()};
        Set<String> keySet = info.keySet();
        int stringsCount = keySet.size();
        if (stringsCount > 0) {
            int i = 0;
            // Row 0 holds the keys, row 1 the matching values
            res = new Object[2][stringsCount];

            Object value;
            for(String key : keySet){
                value = info.get(key);
                res[0][i] = key;
                res[1][i] = value;
                ++i;
            }
        }

        return res;
    }

    public Object getShareInfoAccessLock(){
        return mShareInfoAccessLock;
    }

    /**
     * Deletes the whole cache and reopens an empty one. The method is synchronized on this
     * instance, not on the share-info lock, so it doesn't block share-info access. If delete
     * throws, mCache is left as it was.
     */
    public synchronized void clear()
    {
        try {
            if (initCache()) {
                this.mCache.delete();
                this.mCache = null;
                initCache();
            }
        } catch (IOException e) {

        }
    }

    /**
     * Lazily reads and caches the first signing certificate of the app's own package.
     */
    static class PackageSignatureHelper {

        private final Context mContext;
        private byte[] mCertBytes;

        public PackageSignatureHelper(Context context) {
            mContext = context;
        }

        /**
         * Returns null when the package lookup fails or there are no signatures. Only non-null
         * bytes are cached, so a null result is retried on the next call.
         */
        public byte[] getSignatureBytes() {
            if (mCertBytes == null) {
                try {
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                            PackageManager.GET_SIGNATURES);
                    if (packageInfo != null&&packageInfo.signatures!=null&&packageInfo.signatures.length>0){
                        mCertBytes = packageInfo.signatures[0].toByteArray();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
            return mCertBytes;
        }

        /**
         * True only when both arrays are non-null, have the same length and match byte for byte.
         */
        public boolean isSignatureValid(byte[] signatureToCompare) {
            boolean isValidSignature = false;
            byte[] originalBytes = getSignatureBytes();
            if (signatureToCompare != null && originalBytes != null && originalBytes.length == signatureToCompare.length) {
                isValidSignature = true;
                for (int i = 0; i < originalBytes.length; i++) {
                    if (originalBytes[i] != signatureToCompare[i]) {
                        isValidSignature = false;
                        break;
                    }
                }
            }
            return isValidSignature;
        }
    }

    /**
     * Background task started by startShareInfoUpdate: fetches the unviewed share count, persists
     * it, then broadcasts it.
     */
    static class ShareInfoUpdateRunnable implements Runnable {
        private static final String TAG = "ShareStateUpdateService";
        public static final String UPDATE_BROADCAST_ACTION_SUFFIX = "SHARE_INFO_UPDATED";
        public static final String EXTRA_NEW_SHARES_COUNT = "new_shares_count";
        private ShareStateManager mShareStateManager;
        private Context mContext;
        private Log mLog;
        private CloudShareController mCloudShareController;

        private PackageSignatureHelper mPackageSignatureHelper;

        ShareInfoUpdateRunnable(Context context, Log log, CloudShareController cloudShareController, ShareStateManager stateManager) {
            mContext = context;
            mLog = log;
            mCloudShareController = cloudShareController;
            mShareStateManager = stateManager;
            mPackageSignatureHelper = new PackageSignatureHelper(context);
        }

        @Override
        public void run() {
            int newSharesCount = getNewSharesCountFromServer();
            // A negative count means the server call failed. In that case nothing is persisted or
            // broadcast, and the previous share info stays.
            if (newSharesCount >= 0) {
                Bundle shareInfo = new Bundle();
                shareInfo.putInt(EXTRA_NEW_SHARES_COUNT, newSharesCount);
                // Persisting must come first, because sendUpdateBroadcast adds cert_bytes to this
                // same Bundle. Reversing the order would write the certificate into the
                // preferences JSON.
                mShareStateManager.persistShareInfo(shareInfo);

                sendUpdateBroadcast(shareInfo);
            }
        }

        private int getNewSharesCountFromServer() {
            int count = -1;
            try {
                // The exception is swallowed, so the -1 default signals failure to run().
                count = mCloudShareController.getShareCount("unviewed");
            }catch (PDStorageManagerException e) {

            }

            return count;
        }

        /**
         * The action is the package name plus SHARE_INFO_UPDATED; for example, package
         * com.example.app gives com.example.app.SHARE_INFO_UPDATED. The extras are
         * new_shares_count and cert_bytes, and cert_bytes is null when the signature could not be
         * read.
         */
        private void sendUpdateBroadcast(Bundle shareInfo) {
            byte[] certBytes = mPackageSignatureHelper.getSignatureBytes();
            String broadcastAction = String.format("%s.%s", mContext.getPackageName(), UPDATE_BROADCAST_ACTION_SUFFIX);
            Intent intent = new Intent(broadcastAction);
            shareInfo.putByteArray("cert_bytes", certBytes);
            intent.putExtras(shareInfo);
            mContext.sendBroadcast(intent);
        }
    }
}
