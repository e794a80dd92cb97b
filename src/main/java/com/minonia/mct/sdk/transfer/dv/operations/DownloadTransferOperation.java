/*
 * Downloads a remote CloudFile to the configured download directory plus the file's remote path.
 * It first checks that the target stays inside that directory. It sends a GET with the configured
 * headers and Authorization value, then streams the body to disk in 32 KB reads and reports
 * cumulative progress. The local path is returned only if the byte count equals the expected size;
 * otherwise any partial file is deleted and null is returned. A 401 or 403 raises
 * AuthenticationException. extractFile turns the returned path into a File whose size is read from
 * disk. cancel stops the read loop and aborts the in-flight call.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * TransferOperation that downloads a remote file to a local file
 */
public class DownloadTransferOperation extends TransferOperation {
    /**
     * One buffer reused for every read in doTransfer.
     */
    private final byte[] buffer = new byte[32768];
    /**
     * Volatile so that a cancel from another thread is seen by the read loop, which checks the
     * flag before each read.
     */
    private volatile boolean cancelled = false;
    /**
     * Kept so cancel can abort a blocking execute or body read. cancel also sets it back to null.
     */
    private Call call = null;

    public DownloadTransferOperation(Log logger, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(logger, configuration, authHelper, api);
    }

    /**
     * Factory method for the result provided from perform transfer
     * @param result Result from the performTransfer method
     * @return extracted file from the result
     */
    @Override
    protected final File extractFile(Object result) {
        // Only a non-empty String path yields a File. A missing local file reports a length of 0
        // rather than failing.
        File resultFile = null;
        if (result instanceof String) {
            String file = (String) result;
            if (!TextUtils.isEmpty(file)) {
                resultFile = new File(file);

                try {
                    final long fileSize = new java.io.File(resultFile.getPath()).length();
                    resultFile.setSize(fileSize);
                } catch (Exception ex) {
                    // size is left unset
                }
            }
        }

        return resultFile;
    }

    @Override
    public final void cancel() {
        // The flag is set before the call is cancelled, so the loop stops even if the call has
        // already finished.
        cancelled = true;
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Runs the actual transfer operation.
     * This function will report back progress
     *
     * @return some result object which can be feeded into extractFile.
     */
    @Override
    protected final Object doTransfer(File file, final RemoteStorageManager.TransferCallback callback) {
        String name = null;
        String result = null;

        // The trailing slash is dropped so that joining the remote path does not double it:
        // /sdcard/dl/ plus /a/b.txt gives /sdcard/dl/a/b.txt.
        String basePath = configuration.getDownloadDirectory().getAbsolutePath();

        // remove trailing slash
        if (basePath.endsWith("/")) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }

        name = basePath + file.getPath();

        // Canonical paths resolve "..", so a remote path such as /../x lands outside the
        // directory. In that case null is returned before any request is made.
        if (!isInsideDirectory(configuration.getDownloadDirectory(), new java.io.File(name))) {
            return null;
        }

        // The same size is later the test for a complete download.
        progress.setTotalBytes(file.getSize());

        // The file must be a CloudFile. Any other File type fails here with a ClassCastException.
        String url = ((CloudFile) file).getUrl();

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        for (Map.Entry<String, String> entry : configuration.getHeaders().entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        String token = configuration.getAuthorization();
        // Added after the configured headers, with the value taken unchanged from the
        // configuration.
        requestBuilder.addHeader("Authorization", token);

        Request request = requestBuilder.build();

        // A new client is built for each transfer, with two-minute connect, read and write
        // timeouts.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(2L, TimeUnit.MINUTES);
        client.setReadTimeout(2L, TimeUnit.MINUTES);
        client.setWriteTimeout(2L, TimeUnit.MINUTES);

        int responseCode = -1;

        Response okhttpResponse = null;

        InputStream is = null;

        try {
            // pass with progress 0 to report beginning of the transfer
            reportProgress(0);

            call = client.newCall(request);
            okhttpResponse = call.execute();
        } catch (java.io.IOException e) {
            // handled below
        }

        // A failed or cancelled call leaves the response null. Code -1 then skips every branch
        // below, and null is returned.
        if (okhttpResponse == null) {
            responseCode = -1;
        } else {
            responseCode = okhttpResponse.code();
        }

        // Non-200 bodies are closed to release the connection, since they are never read.
        if (responseCode != HttpURLConnection.HTTP_OK && okhttpResponse != null) {
            try {
                okhttpResponse.body().close();
            } catch (Exception e) {
                // ignore
            }
        }

        // Thrown before any local file is deleted or written.
        if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new AuthenticationException("Authentication Error in downloads");
        }

        if (responseCode == HttpURLConnection.HTTP_OK) {
            java.io.File toFile = new java.io.File(name);

            // Any earlier file is removed first so stale content never survives a new download.
            if (toFile.exists()) {
                toFile.delete();
            }

            // The parent folder is the name up to its last separator. It is created if needed, and
            // writing happens only if it then exists as a directory.
            String folder = name.substring(0, name.lastIndexOf(java.io.File.separator));
            java.io.File f = new java.io.File(folder);

            if (!f.exists()) f.mkdirs();
            if (f.exists() && f.isDirectory()) {

                FileOutputStream fos = null;
                try {
                    long totalBytesRead = 0;

                    fos = new FileOutputStream(new java.io.File(name));

                    ResponseBody body = okhttpResponse == null ? null : okhttpResponse.body();
                    is = body == null ? null : body.byteStream();
                    if (is != null) {

                        try {
                            int bytesRead = 0;
                            // For a 70000-byte file, reads of 32768, 32768 and 4464 bytes are
                            // written and reported. Then read returns -1, 70000 matches the size,
                            // and the path becomes the result. A read of 0 just loops again.
                            while (!cancelled) {
                                try {
                                    bytesRead = is.read(buffer);
                                    if (bytesRead != 0) {
                                        if (bytesRead < 0) {
                                            // done reading, succeed only if the whole file arrived
                                            if (totalBytesRead == file.getSize()) {
                                                result = name;
                                            }

                                            break;
                                        } else {
                                            fos.write(buffer, 0, bytesRead);
                                            totalBytesRead += bytesRead;

                                            reportProgress(totalBytesRead);
                                        }
                                    }
                                } catch (IOException e) {
                                    // A read error ends the loop with the result still null.
                                    break;
                                }
                            }

                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }

                } catch (IOException e) {
                    // the file cannot be written or the body cannot be read: result stays null
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (java.io.IOException e) {
                            //no-op
                        }
                    }
                }
            }
        }

        // Every failure path, including cancel, a short body or a non-200 code, ends here and
        // deletes whatever was written.
        if (result == null) {
            java.io.File toFile = new java.io.File(name);
            if (toFile.exists()) {
                toFile.delete();
            }
        }

        return result;
    }

    /**
     * The separator is appended so that /dl does not accept /dl2/x. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(java.io.File base, java.io.File target) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(java.io.File.separator)) {
                basePath += java.io.File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the inherited callbackRef and progress. The count is stored even when no callback is
     * reachable.
     */
    private void reportProgress(long uploadedBytes) {
        final RemoteStorageManager.TransferCallback callback = this.callbackRef == null ? null : this.callbackRef.get();

        progress.setTransferredBytes(uploadedBytes);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
