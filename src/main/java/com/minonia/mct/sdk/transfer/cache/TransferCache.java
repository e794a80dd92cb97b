package com.minonia.mct.sdk.transfer.cache;

import android.text.TextUtils;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferCache {

    /** Application Log instance */
    private final Log log = Mct.getInstance().getLog();

    private static TransferCache instance;

    private final GenericCache genericCache;


    public static TransferCache getInstance() {
        if (instance == null) {
            instance = new TransferCache();
        }
        return instance;
    }


    private TransferCache() {
        genericCache = GenericCache.getInstance();
    }


    /**
     * Looks up the file's JSON in the cache by path. On a miss it lists the parent folder
     * remotely, caches every file found there, and picks the one whose ID equals the path. Throws
     * when neither way yields a file.
     */
    public final File getTransferFile(RemoteStorageManager rsm, String fileId) throws RemoteStorageManagerException, JSONException {
        // Input `id` is the full path of the file
        final String fullPath;

        // Search for the marker; if found, keep only the part following it
        int mgciid = fileId.indexOf("9c892fbd-8cac-4476-adfa-11799eac6ba9");
        // Everything before the marker is dropped and the marker removed: "ab" + marker +
        // "dir/f.txt" becomes "/dir/f.txt".
        fullPath = (mgciid == -1) ? fileId : ("/" + fileId.substring(mgciid)).replace("9c892fbd-8cac-4476-adfa-11799eac6ba9", "");

        DataProcessor<String> processor = new DataProcessor<String>() {
            String result = null;
            @Override
            public boolean process(int type, String id, byte[] data) {
                boolean match = (type == 1 && fullPath.equals(id));
                if (match) {
                    result = new String(data);
                }
                // Returning false on the first match stops the query loop.
                return !match;
            }

            @Override
            public String getResult() {
                return result;
            }
        };
        genericCache.query(1, fullPath, processor);
        String js = processor.getResult();
        File file = null;
        if (TextUtils.isEmpty(js)) {
            // The trailing slash is kept: "/dir/f.txt" gives "/dir/". A path with no slash gives
            // "".
            String path = fullPath.substring(0, fullPath.lastIndexOf('/') + 1);
            ArrayList<StorageObject> list = rsm.listFolder(new Folder(path)).getObjects();
            if (list != null) {
                int num = 0;
                for (StorageObject o : list) {
                    if (o instanceof File) {
                        // Listed ids carry no marker, so they are compared with fullPath.
                        if (fullPath.equals(o.getId())) {
                            file = (File) o;
                        }
                        num++;
                    }
                }

                // num counts only File objects, so the arrays built in cacheFiles fit exactly.
                cacheFiles(list, num);
            }
        }
        else {
            file = (File) rsm.createStorageObject(new JSONObject(js));
        }

        if (file == null) {
            throw new RemoteStorageManagerException("Could not retrieve file");
        }
        return file;
    }


    /**
     * numFiles must equal the number of File objects in list; fewer overflows the arrays, more
     * leaves null slots.
     */
    private void cacheFiles(ArrayList<StorageObject> list, int numFiles) throws JSONException {
        if (numFiles > 0) {
            int[] types = new int[numFiles];
            String[] ids = new String[numFiles];
            byte[][] data = new byte[numFiles][];

            int i = 0;
            for (StorageObject o : list) {
                if (o instanceof File) {
                    data[i] = o.getJson().toString().getBytes();
                    types[i] = 1;
                    ids[i] = o.getId();
                    i++;
                }
            }

            genericCache.store(types, ids, data);
        }
    }



    public final void clear() {
        genericCache.delete(-1, null);
    }


}
