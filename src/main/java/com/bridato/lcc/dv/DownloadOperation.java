/*
 * Downloads one remote content item into a local file, resuming from the bytes already on disk.
 * run checks the file, derives a byte offset, builds a snapshot or repository-file Content request
 * with a Range header from that offset, and runs it. The RESTCallback from createCallback streams
 * the body into the file and records any error in a one-element array that run inspects
 * afterwards. bytesDownloaded and totalBytes are shared between run and the callback, and the
 * cancelled flag is polled between steps and chunks. Success is reported only after verifyChecksum
 * passes.
 */
package com.bridato.lcc.dv;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.user.useruid.repository.repository.snapshot.snapshotuid.Content;
import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.FileOutputStream;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;

public class DownloadOperation implements LCCOperation {
    private DVOperationFactory     operationFactory;
    private String                 userUid;
    private String                 contentId;
    private String                 parentId;
    private String                 folderId;
    private String                 snapshotId;
    private HttpUtils              httpUtils;
    private String                 filePath;
    private RESTOperation          restOperation;
    Log                            log;
    FileStreamFactory              fileStreamFactory;
    LCCCallback              callback;
    /**
     * Read both by run and by the streaming loop; volatile so that a change made on another thread
     * is seen between chunks.
     */
    volatile boolean               cancelled;
    long bytesDownloaded;
    int bufferSize;
    /**
     * Total size of the content, or -1 while unknown; while it is -1, the callback may fill it
     * from the Content-Range header of the response.
     */
    long totalBytes;
    private String expectedChecksum;
    private Object lock;
    private Platform platform;
    private RESTDispatcher restDispatcher;


    @Override
    public void run() {
        cancelled = false;

        try {

            // An existing file with no recorded progress is treated as a conflict; otherwise its
            // length, counted by reading it, becomes the resume offset.
            if (fileExists(filePath)) {
                if (bytesDownloaded == 0) {
                    callback.onFailure(new IllegalStateException(filePath + " already exists"));
                    return;
                }
                bytesDownloaded = countFileBytes();
            }

            if (!cancelled) {
                // Nothing is left to fetch, so no request is made: for example, totalBytes 10000
                // and a 10000-byte file go straight to checksum verification. The return follows
                // both outcomes.
                if (totalBytes != -1 && bytesDownloaded >= totalBytes) {
                    if (verifyChecksum()) {
                        callback.onSuccess(new LCCResponse(200, new KeyValuePair[0], null, null));
                     } else
                        callback.onFailure(new RuntimeException("Downloaded file's checksum was incorrect"));
                        return;
                }

                // Display progress
                if (totalBytes != -1 && bytesDownloaded < totalBytes)
                    callback.onProgress(bytesDownloaded, totalBytes);

                if (!cancelled) {
                    // Open-ended range from the current offset, so only the remainder is
                    // requested: for example, 4096 bytes on disk gives bytes=4096-.
                    final String rangeHeader = "bytes=" + bytesDownloaded + "-";
                    // The one-element array lets the anonymous callback hand an error back to run,
                    // because the locals it captures must be effectively final.
                    final Throwable[] errors = { null };
                    // A snapshot id selects the snapshot Content resource; otherwise the
                    // repository file Content is used, with parentId and folderId.
                    if (snapshotId != null) {
                        restOperation = new Content(restDispatcher, httpUtils, operationFactory.getDefaultServer(),
                                                          null, null, snapshotId, userUid, operationFactory.getUserUid())
                                .get(false, lock, createCallback(errors), operationFactory.getParentId(), rangeHeader, contentId, null, "*/*");
                    } else {

                        restOperation = new com.bridato.lcc.dv.user.useruid.repository.repository.file.Content(restDispatcher, httpUtils,
                                operationFactory.getDefaultServer(), null, null, userUid, operationFactory.getUserUid())
                                .get(false, lock, createCallback(errors), operationFactory.getParentId(), rangeHeader, contentId, parentId, folderId, null, "*/*");
                    }
                    restOperation.run();

                    // errors is read right after run returns, and a recorded error takes
                    // precedence over the checksum check.
                    if (!cancelled) {
                        if (errors[0] != null) {
                            callback.onFailure(errors[0]);
                        } else {
                            if (verifyChecksum()) {
                                callback.onSuccess(new LCCResponse(200, new KeyValuePair[0], null, null));
                            } else
                                callback.onFailure(new RuntimeException("Downloaded file's checksum was incorrect"));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any throwable raised in run is mapped and reported as a failure instead of escaping.
            callback.onFailure(ThrowableMapper.map(t));
        }
    }

    private boolean verifyChecksum() {
        boolean checksumIsIdentical = true;
        // With no expected checksum the download is accepted as it is; otherwise the whole file is
        // hashed and compared.
        if (expectedChecksum != null) {

            String actualChecksum = DVOperationFactory.hashFile(platform, filePath);
            if (!expectedChecksum.equals(actualChecksum))
                checksumIsIdentical = false;
        }
        return checksumIsIdentical;
    }

    private RESTCallback createCallback(final Throwable[] errors) {
        return new RESTCallback() {
            @Override
            public void onSuccess(RESTResponse response) {
                FileOutputStream fos = null;
                try {
                    // The total size is taken from the part after the slash: for example, bytes
                    // 4096-9999/10000 gives 10000. A missing header or an unparsable total such as
                    // * leaves the value at -1.
                    if (totalBytes == -1) {
                        String contentRange = null;
                        for (KeyValuePair header : response.getHeaders()) {
                            if (header.getKey().equalsIgnoreCase("Content-Range")) {
                                contentRange = header.getValue();
                                break;
                            }
                        }
                        if (contentRange != null && contentRange.indexOf("/") != -1) {
                            String totalBytesStr = contentRange.substring(contentRange.indexOf("/") + 1);
                            try {
                                totalBytes = Long.parseLong(totalBytesStr);
                            } catch (NumberFormatException e) {
                                /* ignored */
                            }
                        }
                    }

                    fos = fileStreamFactory.openOutputStream(getFilePath(), true);

                    InputStream responseStream = response.getInputStream();
                    byte[] buf = new byte[bufferSize];
                    // The cancel check comes after the read but before the write, so a chunk read
                    // after cancellation is dropped and bytesDownloaded keeps matching the bytes
                    // written. Flushing each chunk keeps the file length in step with that count
                    // for a later resume.
                    while (true) {
                        int nread = responseStream.read(buf);
                        if (nread == -1)
                            break;
                        if (cancelled)
                            break;
                        fos.write(buf, 0, nread);
                        fos.flush();
                        bytesDownloaded += nread;

                        // Display progress
                        callback.onProgress(bytesDownloaded, totalBytes);
                    }
                } catch (Throwable t) {
                    // Errors are stored rather than thrown, so run reports them through its own
                    // callback.
                    log.error("DownloadOperation", t.getMessage(), t);
                    errors[0] = t;
                } finally {
                    // A failure on close is only logged and does not replace an earlier error.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            log.error("DownloadOperation", e.getMessage(), e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                errors[0] = t;
            }
        };
    }

    private boolean fileExists(final String filePath) {
        // Existence is probed by opening the file; an IOException of any kind counts as absent.
        boolean exists = true;

        try {
            final FileInputStream is = fileStreamFactory.openInputStream(filePath);
            is.close();
        } catch (IOException e) {
            exists = false;
        }

        return exists;
    }

    /**
     * Counts the length by reading the whole file in bufferSize chunks. A read error is printed
     * and the count so far is returned, while an error on close propagates to run.
     */
    private long countFileBytes() throws IOException {
        long totalFileBytes = 0;
        FileInputStream is = null;

        try {
            is = platform.getFileStreamFactory().openInputStream(filePath);

            byte[] buf = new byte[bufferSize];
            while (true) {
                int nread = is.read(buf);
                if (nread < 0)
                    break;
                totalFileBytes += nread;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                is.close();
        }

        return totalFileBytes;
    }

    /**
     * The callback also uses this path to open the output file.
     */
    public final String getFilePath() {
        return filePath;
    }
}
