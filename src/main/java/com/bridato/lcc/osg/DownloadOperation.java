/*
 * Downloads the content named by contentToken into filePath and reports progress, success or
 * failure to one LCCCallback. run checks the target first, then builds a Content request with the
 * factory's server, session id and auth token and runs it; its anonymous RESTCallback passes the
 * response to downloadOnSuccess, which copies it to the file in bufferSize chunks. REST failures
 * go through OSGOperationFactory.handleFailure, while copy errors are held and reported after
 * operation.run() returns.
 */
package com.bridato.lcc.osg;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.platform.BufferedInputStreamFactory;
import com.bridato.lcc.platform.BufferedOutputStreamFactory;
import com.bridato.lcc.platform.FileFactory;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadOperation implements LCCOperation {
    OSGOperationFactory factory;
    private String contentToken;
    private Object payload;
    private boolean skipExistsCheck;
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    int bufferSize;
    LCCCallback callback;
    long bytesDone;
    /**
     * -1 marks an unknown length; downloadOnSuccess only reads the header while it is -1, so a
     * parsed value is kept for later runs, and onProgress gets -1 while it stays unknown.
     */
    long contentLength = -1;
    private RESTOperation operation;
    private static int retryLimit = 110;
    String filePath;
    FileStreamFactory fileStreamFactory;
    FileFactory fileFactory;
    BufferedOutputStreamFactory bufferedOutputStreamFactory;
    BufferedInputStreamFactory bufferedInputStreamFactory;
    Log log;
    /**
     * Volatile so a change from another thread is seen by run and downloadOnSuccess; a true value
     * ends the copy loop and suppresses both onSuccess and the deferred onFailure.
     */
    volatile boolean cancelled = false;

    DownloadOperation(OSGOperationFactory factory, String contentToken, String filePath, int bufferSize,
            Object payload, LCCCallback callback, RESTDispatcher dispatcher, HttpUtils httpUtils, Platform platform) {
        this.factory = factory;
        this.contentToken = contentToken;
        this.filePath = filePath;
        this.bufferSize = bufferSize;
        this.payload = payload;
        this.callback = callback;
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.fileStreamFactory = platform.getFileStreamFactory();
        this.fileFactory = platform.getFileFactory();
        this.bufferedOutputStreamFactory = platform.getBufferedOutputStreamFactory();
        this.bufferedInputStreamFactory = platform.getBufferedInputStreamFactory();
        this.log = platform.getLog();
        this.skipExistsCheck = false;

    }

    @Override
    public void run() {
        // Cleared on each run so an earlier cancellation does not stop a new attempt.
        this.cancelled = false;
        try {
            // The constructor sets skipExistsCheck false, so an existing path takes the else
            // branch and no request is made.
            if (this.skipExistsCheck || !fileExists(this.filePath)) {
                if (!this.cancelled) {
                    // The anonymous callback cannot assign a local variable, so this one-element
                    // array carries an exception from onSuccess back to run.
                    final Throwable[] es = new Throwable[] { null };
                    com.bridato.lcc.osg.user.useruid.objects.ct.contenttoken.Content c = new com.bridato.lcc.osg.user.useruid.objects.ct.contenttoken.Content(
                            this.dispatcher, this.httpUtils, this.factory.getDefaultServer(), null, null,
                            this.contentToken, this.factory.getSessionId());
                    this.operation = c.a(false, this.payload, new RESTCallback() {
                        @Override
                        public void onFailure(Throwable t) {
                            factory.handleFailure(t, callback);
                        }

                        @Override
                        public void onSuccess(RESTResponse response) {
                            try {
                                // An exception from the copy is stored, not thrown, so run reports
                                // it once; onSuccess is sent only when the copy completes without
                                // cancellation.
                                downloadOnSuccess(DownloadOperation.this, response);
                                if (!cancelled) {
                                    callback.onSuccess(new LCCResponse(response.a(), response.b(), null, null));
                                }
                            } catch (Throwable e) {
                                es[0] = e;


                            }
                        }
                    }, this.factory.getAuthToken(), null, "*/*");
                    this.operation.run();
                    // A cancelled download reports neither success nor the stored failure.
                    if (!this.cancelled && es[0] != null) {
                        this.callback.onFailure(es[0]);
                    }
                }
            } else {
                this.callback.onFailure(new IllegalStateException(this.filePath + " already exists"));
            }
        } catch (Throwable e) {
            // Errors from the exists check or from building or running the request are mapped
            // before reporting.
            this.callback.onFailure(ThrowableMapper.a(e));
        }
    }

    /**
     * The read loop ends at end of stream or once cancelled, so a chunk read just as cancel is set
     * is not written. With Content-Length 1000 and reads of 400, 400 and 200 bytes, onProgress
     * receives (400, 1000), (800, 1000) and (1000, 1000). Exceptions reach the caller after the
     * finally block.
     */
    static void downloadOnSuccess(DownloadOperation op, RESTResponse response) throws IOException {
        InputStream is = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        try {
            if (op.contentLength == -1) {
                String contentLengthString = OSGOperationFactory.findHeader(response.b(), "Content-Length");
                try {
                    // A missing or malformed header throws NumberFormatException. That leaves
                    // contentLength at -1 with only a log entry.
                    op.contentLength = Long.parseLong(contentLengthString);
                } catch (NumberFormatException e) {
                    op.log.a("DownloadOperation", e.getMessage(), e);
                }
            }
            is = response.d();
            int count;
            op.log.b("DownloadOperation",
                    "downloadOnSuccess start downloading; content-length: " + String.valueOf(op.contentLength));
            byte[] data = new byte[op.bufferSize];
            outputStream = op.bufferedOutputStreamFactory.a(op.fileStreamFactory.a(op.fileFactory.a(op.filePath).b()),
                    op.bufferedInputStreamFactory.a(data));
            inputStream = op.bufferedInputStreamFactory.a(is, op.bufferedInputStreamFactory.a(data));
            while ((count = inputStream.read(data, 0, op.bufferedInputStreamFactory.a(data))) != -1 && !op.cancelled) {
                outputStream.write(data, 0, count);
                op.bytesDone += count;
                if (op.cancelled) {
                    break;
                }
                op.callback.onProgress(op.bytesDone, op.contentLength);
            }
        } finally {
            // Each close has its own try, so a failing close is logged, not thrown, and the other
            // streams still get closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    op.log.a("DownloadOperation", e.getMessage(), e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    op.log.a("DownloadOperation", e.getMessage(), e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    op.log.a("DownloadOperation", e.getMessage(), e);
                }
            }
            op.log.b("DownloadOperation", "downloadOnSuccess download finished");
        }
    }
    
    /**
     * Counts the path as existing when fileStreamFactory.a(p) returns and its result closes
     * without IOException; an IOException means absent, and other exceptions reach run's catch.
     */
    private boolean fileExists(String p) {
        try {
            this.fileStreamFactory.a(p).close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

}
