/*
 * Uploads a local file to an object storage service. Unless told to skip it, the code first asks
 * the server whether content with the file's SHA-256 checksum already exists and answers the
 * server's content challenge, then either reports the existing object or uploads. The upload is
 * either one POST, or a resumable session: create returns a Location, PUT requests send the
 * remaining bytes with Content-Range and If-Match, and a POST to Location/finalize completes it.
 * Each step runs a REST operation, records any failure in a one-element array, and rethrows it
 * once run returns; success callbacks chain to the next step, so the whole flow runs inside run().
 * Location, offset, size and options can be saved with toByteArray and restored by the byte-array
 * constructor.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import android.net.Uri;
import android.text.TextUtils;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.osg.user.useruid.Objects;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.BProgressPercent;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.IBoundedListerAccessStream;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OSGJSONConvertor;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.content.Query;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.content.query.Response;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallenge;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResponses;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResult;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.resumable.Create;
import com.minonia.cloudsdk.utils.Security;
import com.minonia.cloudsdk.utils.perf.PerformanceMeter;
import com.minonia.util.LogImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One upload, restartable through run(); state left by a cancelled or failed run decides whether
 * the next run resumes an existing session.
 */
public class UploadOperation implements LCCOperation {
    private static final String TAG = "UploadOperation";

    private final String _localFilePath;
    private final String _mediaType;
    /**
     * Null until getLocalFileChecksum fills it with "SHA256-" plus the Security sha256 result, or
     * until it is restored from saved bytes.
     */
    private String _checksum = null;
    private final int _bufferSize;
    private final Object _userData;
    private final boolean _calculateChecksum;
    private final LCCCallback _callback;
    /**
     * Volatile, so a cancel call from another thread is seen by the check that follows every
     * request.
     */
    private volatile boolean _cancelled;
    /**
     * The request currently being run; cancel() cancels it.
     */
    private RESTOperation _restOperation;
    private final OSGOperationFactory _osgOperationFactory;
    private final RESTDispatcher _responseHandler;
    private final HttpUtils _httpUtils;
    private final Platform _platform;
    /**
     * Decoded session URL from the create response's Location header; it targets the HEAD, PUT,
     * DELETE and finalize requests, and toByteArray saves it.
     */
    private String _location;
    /**
     * Size read in run(); the resumable loop ends once the offset reaches it.
     */
    long _fileSize;
    /**
     * Next byte offset to send; it is set from the server's Content-Range and returned by
     * getBytesUploaded.
     */
    long _fileOffset;
    /**
     * Latest ETag from the server, sent as If-Match so a PUT or finalize applies only to the same
     * stored object.
     */
    String _eTag;
    private ChecksumInputStream _checksumInputStream;
    /**
     * Bound given to the file stream in resumeUploadFile; -1 until it is set.
     */
    private long _rangeSize = -1;
    private final boolean _isResumable;
    /**
     * True after a restore or a cancelled run; when a location is known, doUpload then asks the
     * server for its offset instead of creating a new session.
     */
    private boolean _query;
    /**
     * When true, run() skips the checksum query and the challenge and goes straight to doUpload.
     */
    private final boolean _discardContentQuery;
    final Log _log;
    /**
     * Must be set through setPerfMeter before run(), because every step calls it without a null
     * check.
     */
    protected PerformanceMeter _perfMeter;

    /**
     * Fresh operation: offset 0, no location and _query false, so a resumable upload starts by
     * creating a new session; _fileSize is filled in by run().
     */
    UploadOperation(OSGOperationFactory osgOperationFactory,
                    String localFilePath,
                    String mediaType,
                    Boolean calculateChecksum,
                    int buffSize,
                    long rangeSize,
                    boolean isResumable,
                    Object userData,
                    LCCCallback callback,
                    RESTDispatcher restDispatchHandler,
                    HttpUtils httpUtils,
                    Platform platform,
                    boolean discardContentQuery) {
        _osgOperationFactory = osgOperationFactory;
        _localFilePath = localFilePath;
        _mediaType = mediaType;
        _bufferSize = buffSize;
        _rangeSize = rangeSize;
        _userData = userData;
        _calculateChecksum = calculateChecksum == null ? false : calculateChecksum.booleanValue();
        _callback = callback;
        _responseHandler = restDispatchHandler;
        _httpUtils = httpUtils;
        _platform = platform;
        _log = platform.getLog();
        _isResumable = isResumable;
        _discardContentQuery = discardContentQuery;
    }

    /**
     * Restores an operation from toByteArray output; it must read the fields in exactly the order
     * they were written.
     */
    UploadOperation(OSGOperationFactory osgOperationFactory,
                    byte[] bytes,
                    Object userData,
                    LCCCallback callback,
                    RESTDispatcher restDispatchHandler,
                    HttpUtils httpUtils,
                    Platform platform)
            throws IOException {
        _osgOperationFactory = osgOperationFactory;

        // Strings come back through readString, so an empty saved string becomes null.
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        _localFilePath = readString(dis);
        _mediaType = readString(dis);
        _fileSize = dis.readLong();
        _checksum = readString(dis);
        _bufferSize = dis.readInt();
        _calculateChecksum = dis.readBoolean();
        // A boolean written first tells whether a location string follows.
        if(dis.readBoolean()) {
            _location = readString(dis);
        }
        _fileOffset = dis.readLong();
        _rangeSize = dis.readLong();
        _isResumable = dis.readBoolean();
        _discardContentQuery = dis.readBoolean();

        _userData = userData;
        _callback = callback;
        _responseHandler = restDispatchHandler;
        _httpUtils = httpUtils;
        _platform = platform;
        _log = platform.getLog();
        // Forces a HEAD query of the saved location before any bytes are sent, because ETag and
        // the server offset are not saved and may have changed.
        _query = true;
    }

    /**
     * The write order here must match the byte-array constructor. Null strings are written as
     * empty ones. User data, callback, ETag and perf meter are not saved.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            writeString(dos, _localFilePath);
            writeString(dos, _mediaType);
            dos.writeLong(_fileSize);
            writeString(dos, _checksum);
            dos.writeInt(_bufferSize);
            dos.writeBoolean(_calculateChecksum);
            dos.writeBoolean(_location != null);
            if(_location != null) {
                writeString(dos, _location);
            }
            dos.writeLong(_fileOffset);
            dos.writeLong(_rangeSize);
            dos.writeBoolean(_isResumable);
            dos.writeBoolean(_discardContentQuery);
            dos.flush();
            return baos.toByteArray();

        } catch (IOException e) {
            // writeUTF can throw UTFDataFormatException for strings that encode to more than 65535
            // bytes; it is rethrown unchanged as an unchecked throw.
            throw sneakyThrow(e);
        }
    }

    public void setPerfMeter(PerformanceMeter perfMeter) {
        _perfMeter = perfMeter;
    }

    @Override
    public void run() {
        // A previous run was cancelled, perhaps mid-session, so with a saved location the server
        // must be asked how far it got.
        if (_cancelled) {
            _query = true;
        }
        _cancelled = false;

        try
        {
            long size = _platform.getFileFactory().createFile(_localFilePath)
                        .length();
            if(size < 0) throw new IllegalArgumentException("Invalid localFilePath");
            _fileSize = size;

            // cancel() may have been called from another thread while the file size was read.
            if(!_cancelled) {
                if(!_discardContentQuery) {
                    queryContent();
                } else {
                    doUpload();
                }
            }

        } catch (Exception e) {
            _log.error(TAG, e.getMessage(), e);
            cancel();
            _osgOperationFactory.handleError(e, _callback);
        }
    }

    /**
     * Computes the checksum once and caches it, timing only the first computation. When the
     * content query is skipped this method is never called, so simpleUpload sends a null checksum
     * unless one was restored.
     */
    final String getLocalFileChecksum() {
        if(_checksum == null) {
            _perfMeter.onSubtaskStart();
            _checksum = "SHA256-" + new Security(new LogImpl()).sha256(_localFilePath);
            _perfMeter.onSubtaskEnd("queryContent: compute file checksum", 0);
        }

        return _checksum;
    }

    /**
     * Posts the checksum as a content query; on success onContentQuerySuccess continues the flow,
     * so any upload runs before this method returns.
     */
    private void queryContent() throws Exception {
        _log.info(TAG, "queryContent: checksum=" + getLocalFileChecksum() + " file=" + _localFilePath);
        final Query query = new Query(_responseHandler,
                                      _httpUtils,
                                      _osgOperationFactory.getDefaultServerURL(),
                                      null,
                                      null,
                                      _osgOperationFactory.getUserUid());

        // Anonymous callbacks cannot assign locals, so a one-element array carries a failure or an
        // exception from the chained steps back out.
        final Throwable[] es = new Throwable[1];
        _restOperation = query.postAsContents(false, _userData, new RESTCallback() {
            @Override
            public void onFailure(final Throwable e) {
                es[0] = e;
            }

            @Override
            public void onSuccess(final RESTResponse response) {
                try {
                    _perfMeter.onSubtaskEnd("queryContent", 0);
                    onContentQuerySuccess(getLocalFileChecksum(), response);

                } catch (Exception e) {
                    es[0] = e;
                }
            }

            public void onProgress(final long total, final long remaining) {
            }

        }, _osgOperationFactory.getToken(), new String[]{ getLocalFileChecksum() },
                 _osgOperationFactory.getAcceptHeader());

        // Timing starts here and ends in onSuccess, so it covers the request.
        _perfMeter.onSubtaskStart();
        _restOperation.run();
        // A cancelled operation returns quietly, even when a failure was recorded, so cancellation
        // never reaches handleError from here.
        if (_cancelled) {
            return;
        }
        if (es[0] != null) {
            // Errors and other non-Exception throwables are wrapped so the method keeps its
            // Exception signature.
            if (es[0] instanceof Exception) {
                throw (Exception) es[0];
            } else {
                throw new Exception(es[0]);
            }
        }
    }

    /**
     * The do/while(false) is a block that break can leave. An empty JSON object or challenge list
     * means the content is unknown and the upload starts. An incomplete challenge ends the method
     * with no further request. Otherwise only the first challenge is answered.
     */
    final void onContentQuerySuccess(final String checksum, final RESTResponse response) throws Exception {
        InputStream in = null;
        _log.debug(TAG, "onQueryContent: file=" + _localFilePath);

        try {
            in = response.getInputStream();
            // The whole body is read into a string before parsing; a body that is not a JSON
            // object makes JSONObject throw, which ends the flow.
            String bodyStream = OSGJSONConvertor.convertStreamToString(in);
            JSONObject json = new JSONObject(bodyStream);
            do {
                if (json.length() <= 0) {
                    doUpload();
                    break;
                }
                List<ContentChallenge> challenges = OSGJSONConvertor.parseContentChallenges(json);
                if (challenges == null || challenges.size() <= 0) {
                    doUpload();
                    break;
                }
                ContentChallenge challenge = challenges.get(0);
                if (challenge == null || challenge.getLength() == null || challenge.getOffset() == null) {
                    break;
                }

                // The offset and length come from the server; the answer is the digest of that
                // byte range of the local file.
                String answer = computeChallenge(challenge.getOffset(), challenge.getLength().intValue());
                ContentChallengeResponses responses = new ContentChallengeResponses();
                ContentChallengeResponse response1 = new ContentChallengeResponse();
                response1.setEncryptedToken(challenge.getEncryptedToken());
                response1.setAnswer(answer);
                responses.setProperty("contentChallengeResponse", response1);
                final Response challengeRequest = new Response(_log,
                                                               _responseHandler,
                                                               _httpUtils,
                                                               _osgOperationFactory.getDefaultServerURL(),
                                                               null,
                                                               null,
                                                               _osgOperationFactory.getUserUid());

                final Throwable[] es = new Throwable[1];
                // On success the chain moves to onContentChallengeSuccess with the same checksum,
                // which either reports the stored object or uploads.
                _restOperation = challengeRequest.postAsContents(false, _userData, new RESTCallback() {
                    @Override
                    public void onFailure(final Throwable e) {
                        es[0] = e;
                    }

                    @Override
                    public void onSuccess(final RESTResponse response) {
                        try {
                            _perfMeter.onSubtaskEnd("contentChallengeResponse", challengeRequest.getNumBytesSent());
                            onContentChallengeSuccess(checksum, response);

                        } catch (Exception e) {
                            es[0] = e;
                        }
                    }

                    public void onProgress(final long total, final long remaining) {
                    }

                }, _osgOperationFactory.getToken(), responses,
                          _osgOperationFactory.getAcceptHeader());

                _perfMeter.onSubtaskStart();
                _restOperation.run();
                if (_cancelled) {
                    return;
                }
                if (es[0] != null) {
                    if (es[0] instanceof Exception) {
                        throw (Exception) es[0];
                    } else {
                        throw new Exception(es[0]);
                    }
                }
                break;
            } while (false);
        } finally {
            // Because the upload runs inside the callbacks above, this stream closes only after
            // the chained upload has finished or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    _log.error(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Skips to offset, then reads length bytes through a SHA-256 ChecksumInputStream, between
     * beginPartialDigest and partialDigest. Returns null when anything fails, and that null is
     * still sent as the answer.
     */
    private String computeChallenge(long offset, long length) {
        _log.debug(TAG, "computeChallenge");

        String result = null;
        ChecksumInputStream in = null;
        _perfMeter.onSubtaskStart();
        try {
            in = new ChecksumInputStream(_localFilePath, _platform, "SHA-256");
            long currentPos = 0;
            // Skips in steps of at most 20480 bytes; for offset 50000 that is 20480, 20480, then
            // 9040. A skip of zero or less, such as at end of file, stops early.
            while (currentPos < offset) {
                long bufferSize = offset - currentPos;
                if (bufferSize > 20480) {
                    bufferSize = 20480;
                } else {
                    bufferSize = offset - currentPos;
                }

                long skipped = in.skip(bufferSize);
                if (skipped > 0) {
                    currentPos += skipped;

                } else {
                    break;
                }
            }

            // Called after the skip and before the reads, so the partial digest is taken over the
            // challenged range.
            in.beginPartialDigest();

            long read;
            long totalReadSize = 0;
            byte readbuffer[] = new byte[20480];
            // Reads at most 20480 bytes at a time; for length 30000 that is 20480 then 9520. A
            // read of zero or less ends the loop, so a range past the end of the file digests
            // fewer bytes.
            while (totalReadSize < length) {
                long readbuffersize = 20480;
                if (length - totalReadSize < 20480) {
                    readbuffersize = (int) (length - totalReadSize);
                }

                read = in.read(readbuffer, 0, (int) readbuffersize);
                if (read <= 0) {
                    break;
                }

                totalReadSize += read;
            }

            result = in.partialDigest();

        } catch (Exception e) {
            _log.error(TAG, e.getMessage(), e);

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    _log.error(TAG, e.getMessage(), e);
                }
            }
        }
        // Runs on both the success and the failure path, so the timing subtask is always closed.
        _perfMeter.onSubtaskEnd("computeChallenge", 0);


        return result;
    }

    /**
     * Treats the file as already stored only when the first result's key equals the local checksum
     * and its token is not empty. The callback then gets that result with the server's status and
     * headers. Any other reply, including an empty one, falls through to an upload.
     */
    final void onContentChallengeSuccess(final String checksum, final RESTResponse response) throws IOException, JSONException {
        _log.debug(TAG, "onContentChallengeSuccess");

        InputStream in = null;
        try {
            in = response.getInputStream();
            String bodyStream = OSGJSONConvertor.convertStreamToString(in);
            JSONObject json = new JSONObject(bodyStream);
            if(json.length() > 0) {
                List<ContentChallengeResult> results = OSGJSONConvertor.parseChallengeResult(json);
                if(results != null && results.size() > 0) {
                    ContentChallengeResult result = results.get(0);
                    if (checksum.equals(result.getKey()) && !TextUtils.isEmpty(result.getToken())) {
                        _log.debug(TAG, "onContentChallengeSuccess: file already on server!");
                        _callback.onSuccess(new LCCResponse(new RESTResponse(
                                response.getStatusCode(),
                                response.getHeaders(),
                                result)));
                        //still need to finally
                        return;
                    }
                }
            }

            _log.debug(TAG, "onContentChallengeSuccess: file not on server, upload.");
            doUpload();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    _log.error(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Chooses the path: resumable with _query set and a saved location goes to HEAD, other
     * resumable runs create a session, and the rest use one POST. Errors are handled here rather
     * than thrown, so callers such as run() see a normal return.
     */
    private void doUpload() {
        _log.debug(TAG, "doUpload()");

        try {
            if(_isResumable) {
                if(_query && _location != null) {
                    queryFile();
                } else {
                    resumableCreate();
                }
            } else {
                simpleUpload();
            }

        } catch (Exception e) {
            // cancel() sets _cancelled, so the callers that return after their request also stop
            // quietly.
            _log.error(TAG, e.getMessage(), e);
            cancel();
            _osgOperationFactory.handleError(e, _callback);
        }
    }

    /**
     * Sends the whole file in one POST, sized from java.io.File rather than the platform file
     * factory.
     */
    private void simpleUpload() throws Exception {
        _log.debug(TAG, "simpleUpload");

        final long length = new File(_localFilePath).length();
        final IBoundedListerAccessStream is = new IBoundedListerAccessStream(_localFilePath, length, new BProgressPercent(_callback, 0, -1));

        final Objects objects = new Objects(_responseHandler,
                                            _httpUtils,
                                            _osgOperationFactory.getDefaultServerURL(),
                                            null,
                                            null,
                                            _osgOperationFactory.getUserUid());

        final Throwable[] es = new Throwable[1];
        _restOperation = objects.postAsContent(false, _userData, new RESTCallback() {
            @Override
            public void onFailure(final Throwable e) {
                es[0] = e;
            }

            @Override
            public void onSuccess(final RESTResponse response) {
                try {
                    _perfMeter.onSubtaskEnd("simpleUpload", length);
                    onUploadSuccess(response);

                } catch (Exception e) {
                    es[0] = e;
                }
            }

            public void onProgress(final long total, final long remaining) {
            }

        }, _osgOperationFactory.getToken(), is, (int) _fileSize, _mediaType,
                Long.toString(_fileSize),
                _checksum != null ? _checksum : null,
                _osgOperationFactory.getAcceptHeader());

        _perfMeter.onSubtaskStart();
        _restOperation.run();
        if (_cancelled) {
            return;
        }
        if (es[0] != null) {
            if (es[0] instanceof Exception) {
                throw (Exception) es[0];
            } else {
                throw new Exception(es[0]);
            }
        }
    }

    /**
     * Shared by simple upload and finalize: parses the body into content and passes it, with
     * status and headers, to the callback.
     */
    final void onUploadSuccess(final RESTResponse response) throws IOException, JSONException {
        _log.debug(TAG, "onUploadSuccess");

        InputStream in = null;
        try {
            in = response.getInputStream();
            String bodyStream = OSGJSONConvertor.convertStreamToString(in);
            JSONObject json = new JSONObject(bodyStream);

            RESTResponse restResponse = new RESTResponse(
                    response.getStatusCode(),
                    response.getHeaders(),
                    OSGJSONConvertor.parseContent(json));
            _callback.onSuccess(new LCCResponse(restResponse));

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    _log.error(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Posts a create request; on success onCreateSuccess reads the new Location and starts sending
     * bytes.
     */
    private void resumableCreate() throws Exception {
        _log.debug(TAG, "resumableCreate");

        final Create file = new Create(_responseHandler,
                                       _httpUtils,
                                       _osgOperationFactory.getDefaultServerURL(),
                                       null,
                                       null,
                                       _osgOperationFactory.getUserUid());

        final Throwable[] es = new Throwable[1];
        _restOperation = file.postAsLCCObject(false, _userData, new RESTCallback() {
            @Override
            public void onFailure(final Throwable e) {
                es[0] = e;
            }

            @Override
            public void onSuccess(final RESTResponse response) {
                try {
                    _perfMeter.onSubtaskEnd("resumableCreate", 0);
                    onCreateSuccess(response);

                } catch (Exception e) {
                    // The exception is stored and rethrown after run returns; it ends in
                    // doUpload's error handling.
                    _log.debug(TAG, "resumableCreate: exception " + e);
                    es[0] = e;
                }
            }

            public void onProgress(final long total, final long remaining) {
            }

        }, _osgOperationFactory.getToken(), _osgOperationFactory.getAcceptHeader());

        _perfMeter.onSubtaskStart();
        _restOperation.run();
        if (_cancelled) {
            return;
        }
        if (es[0] != null) {
            if (es[0] instanceof Exception) {
                throw (Exception) es[0];
            } else {
                throw new Exception(es[0]);
            }
        }
    }

    /**
     * The Location header must be present (header names match in any case). Its decoded form is
     * used for every later upload, query, delete and finalize call, and is what toByteArray saves.
     */
    final void onCreateSuccess(final RESTResponse response) throws Exception {
        _log.debug(TAG, "onCreateSuccess");

        final KeyValuePair[] responseHeaders = response.getHeaders();
        for (int i = 0; i < responseHeaders.length; i++) {
            final KeyValuePair header = responseHeaders[i];
            // The first Location header wins; later ones are ignored.
            if ("Location".equalsIgnoreCase(header.getKey())) {
                _location = header.getValue();
                break;
            }
        }

        if (_location == null) {
            throw new NullPointerException("No location header in object.upload.resumable.create response");
        }

        // If the location header has been URL encoded,
        // decode it and use it for upload and delete calls
        String decodedLocation = Uri.decode(_location);
        if (!_location.equals(decodedLocation)) {
            _log.debug(TAG, "onCreateSuccess: location was URL encoded: " + _location
                    + " -- Now decoded: " + decodedLocation);
            _location = decodedLocation;
        }

        // Starts from _fileOffset, which is 0 for a new operation, so the first PUT carries no
        // Content-Range.
        resumeUploadFile();
    }

    /**
     * Sends a HEAD request to the saved location; onQuerySuccess reads the server's offset and
     * ETag from the reply.
     */
    private void queryFile() throws Exception {
        _log.debug(TAG, "queryFile");

        final Throwable[] es = new Throwable[1];
        _restOperation = _responseHandler.head(false, null, _location, null,
                _osgOperationFactory.getAcceptHeader(),
                _osgOperationFactory.getToken(), _userData, new RESTCallback() {
                    @Override
                    public void onFailure(final Throwable e) {
                        es[0] = e;
                    }

                    @Override
                    public void onSuccess(final RESTResponse response) {
                        try {
                            _perfMeter.onSubtaskEnd("queryFile", 0);
                            onQuerySuccess(response);

                        } catch (Exception e) {
                            es[0] = e;
                        }
                    }

                    public void onProgress(final long total, final long remaining) {
                    }

                });

        _perfMeter.onSubtaskStart();
        _restOperation.run();
        if (_cancelled) {
            return;
        }
        if (es[0] != null) {
            if (es[0] instanceof Exception) {
                throw (Exception) es[0];
            } else {
                throw new Exception(es[0]);
            }
        }
    }

    final void onQuerySuccess(final RESTResponse response) throws Exception {
        _log.debug(TAG, "onQuerySuccess");

        // A sentinel of -1 marks a missing Content-Range, which is rejected below.
        _fileOffset = -1;
        _eTag = null;

        final KeyValuePair[] responseHeaders = response.getHeaders();
        for (int i = 0; i < responseHeaders.length; i++) {
            final KeyValuePair header = responseHeaders[i];
            final String name = header.getKey();
            final String value = header.getValue();
            if ("ETag".equalsIgnoreCase(name)) {
                _eTag = value;
                continue;
            }
            if ("Content-Range".equalsIgnoreCase(name)) {
                // Extract the end of the range, e.g. 64245 from 0-64245/877000000
                String theRange = value.substring(value.indexOf("-") + 1);
                int slashIndex = theRange.indexOf('/');
                if (slashIndex >= 0) {
                    theRange = theRange.substring(0, slashIndex);
                }
                _fileOffset = Long.parseLong(theRange) + 1;
                continue;
            }
        }

        if (_fileOffset < 0) {
            throw new Exception("Missing, or invalid, Content-Range header in server response");
        }

        // When the server already holds the whole file (Content-Range end 876999999 for an
        // 877000000-byte file gives offset 877000000), only finalize is needed.
        if (_fileOffset >= _fileSize) {
            finalizeUpload();

        } else {
            resumeUploadFile();
        }
    }

    /**
     * Sends the remaining bytes in PUT requests until the offset reaches the file size, then
     * finalizes. After each PUT the offset is assumed complete unless the server's Content-Range
     * reports less, in which case the loop sends again from there.
     */
    private void resumeUploadFile() throws Exception {
        do {
            _log.debug(TAG, "resumeUploadFile, fileOffset=" + _fileOffset + ", fileSize=" + _fileSize);

            final Throwable[] es = new Throwable[1];
            final List<KeyValuePair> headers = new ArrayList<KeyValuePair>(2);
            long bufferSize = 0;
            // For a 1000-byte file at offset 400 the header is "400-999/1000" and 600 bytes are
            // declared.
            if (_fileOffset > 0) {
                // Must give content range if resuming upload
                headers.add(new KeyValuePair("Content-Range", _fileOffset + "-"
                        + (_fileSize - 1) + "/" + _fileSize));
                bufferSize = _fileSize - _fileOffset;

            } else {
                bufferSize = _fileSize;
            }
            if (_eTag != null) {
                headers.add(new KeyValuePair("If-Match", _eTag));
            }

            final KeyValuePair[] headersArray = new KeyValuePair[headers.size()];
            headers.toArray(headersArray);

            // A fresh stream is opened each pass and skipped to the current offset, so each pass
            // sends from where the server stopped.
            final InputStream is =
                    new IBoundedListerAccessStream(
                            _localFilePath,
                            _rangeSize,
                            new BProgressPercent(_callback, 0, _fileSize));

            if (_fileOffset > 0) {
                is.skip(_fileOffset);
            }

            final BProgressPercent percent = new BProgressPercent(_callback, 0, -1);
            _restOperation = _responseHandler.put(false, is, (int) bufferSize,
                    _mediaType, null, _location, headersArray,
                    _osgOperationFactory.getAcceptHeader(),
                    _osgOperationFactory.getToken(), _userData, new RESTCallback() {
                        @Override
                        public void onFailure(final Throwable e) {
                            percent.onStop();
                            es[0] = e;
                        }

                        @Override
                        public void onSuccess(final RESTResponse response) {
                            try {
                                // Assumes the file is complete; onResumeSuccess lowers the offset
                                // if the server's Content-Range says fewer bytes arrived.
                                _fileOffset = _fileSize;
                                _perfMeter.onSubtaskEnd("resumeUploadFile", getBytesUploaded());
                                // Reported as finished with the offset as bytes done and the file
                                // size as total.
                                percent.onProgress(getBytesUploaded(), getFileSize(), true);
                                onResumeSuccess(response);

                                final KeyValuePair[] responseHeaders = response.getHeaders();
                                _eTag = null;
                                for (int i = 0; i < responseHeaders.length; i++) {
                                    final KeyValuePair header = responseHeaders[i];
                                    final String name = header.getKey();
                                    final String value = header.getValue();
                                    if ("ETag".equalsIgnoreCase(name)) {
                                        _eTag = value;
                                    }
                                }

                            } catch (Exception e) {
                                es[0] = e;

                            } finally {
                                // Stops progress reporting on both success and failure.
                                percent.onStop();
                            }
                        }

                        public void onProgress(final long total, final long remaining) {
                            percent.onProgress(total, remaining, false);
                        }

                    });

            _perfMeter.onSubtaskStart();
            _restOperation.run();
            if (_cancelled) {
                return;
            }
            if (es[0] != null) {
                if (es[0] instanceof Exception) {
                    throw (Exception) es[0];

                } else {
                    throw new Exception(es[0]);
                }
            }

        } while (_fileOffset < _fileSize);
        finalizeUpload();
    }

    /**
     * Reads the ETag (required), the server's end offset from Content-Range, and any new Location,
     * which replaces the session URL without decoding. The checksum check runs only with checksums
     * enabled, a partial upload, a checksum stream present and an offset the server confirmed
     * unchanged.
     */
    final void onResumeSuccess(final RESTResponse response) throws Exception {
        final KeyValuePair[] responseHeaders = response.getHeaders();
        final long oldOffset = _fileOffset;
        _eTag = null;

        for (int i = 0; i < responseHeaders.length; i++) {
            final KeyValuePair header = responseHeaders[i];
            if ("ETag".equalsIgnoreCase(header.getKey())) {
                _eTag = header.getValue();
                continue;
            }
            if ("Content-Range".equalsIgnoreCase(header.getKey())) {
                // Extract the end of the range, e.g. 64245 from 0-64245/877000000
                String value = header.getValue();
                String theRange = value.substring(value.indexOf("-") + 1);
                int slashIndex = theRange.indexOf('/');
                if (slashIndex >= 0) {
                    theRange = theRange.substring(0, slashIndex);
                }
                final long newOffset = Long.parseLong(theRange) + 1;
                if (newOffset != _fileOffset) {
                    // The server's offset differs: move to it and drop the old checksum
                    _fileOffset = newOffset;

                    if (_checksumInputStream != null) {
                        _checksumInputStream.close();
                        _checksumInputStream = null;
                    }
                }
                continue;
            }
            if ("Location".equalsIgnoreCase(header.getKey())) {
                _location = header.getValue();
            }
        }

        // Finalize sends the ETag as If-Match, so a reply without one is an error.
        if (_eTag == null) {
            throw new Exception("Missing, or invalid, ETag header in server response");
        }

        if (_calculateChecksum && _fileOffset != _fileSize && _checksumInputStream != null && _fileOffset == oldOffset) {
            // We have a checksum and have uploaded a partial file. Validate checksum thus far.
            String localChecksum = _checksumInputStream.digest();
            if (localChecksum != null) {
                // The expected ETag is the digest in quotes with a SHA256- prefix, compared
                // ignoring case.
                final String eTagString = "\"SHA256-" + localChecksum + "\"";
                if (!eTagString.equalsIgnoreCase(_eTag)) {
                    // Checksums do not match, throw exception
                    deleteUpload(); // Delete upload to avoid trying to complete this invalid resume
                    throw new Exception("Calculated checksum does not match value returned from server");
                }
            }
        }
    }

    /**
     * Deletes the resumable session at the saved location, and returns without a request when
     * there is none.
     */
    public void deleteUpload() throws Exception {
        final Throwable[] es = new Throwable[1];

        if (_location == null) {
            _log.debug(TAG, "deleteUpload: no location.");
            return;
        }

        _log.debug(TAG, "deleteUpload: delete resumable " + _location);
        _restOperation = _responseHandler.delete(false, null, _location, null,
                _osgOperationFactory.getAcceptHeader(),
                _osgOperationFactory.getToken(), _userData, new RESTCallback() {
                    @Override
                    public void onFailure(final Throwable e) {
                        es[0] = e;
                    }

                    @Override
                    public void onSuccess(final RESTResponse response) {
                    }

                    public void onProgress(final long total, final long remaining) {
                    }

                });

        _restOperation.run();
        // A cancelled delete returns before clearing the location.
        if (_cancelled) {
            return;
        }
        // Cleared even when the delete failed, so a later resumable run creates a new session
        // instead of querying this one.
        _location = null;
        if (es[0] != null) {
            if (es[0] instanceof Exception) {
                throw (Exception) es[0];

            } else {
                throw new Exception(es[0]);
            }
        }
    }

    /**
     * Posts to the location plus "/finalize" with the current ETag as If-Match; on success
     * onUploadSuccess passes the parsed content to the callback.
     */
    private void finalizeUpload() throws Exception {

        // The checksum stream is no longer needed once all bytes are sent.
        if (_checksumInputStream != null) {
            _checksumInputStream.close();
            _checksumInputStream = null;
        }

        final Throwable[] es = new Throwable[1];
        final KeyValuePair[] headers = new KeyValuePair[] {
                new KeyValuePair("If-Match", _eTag)
        };

        _restOperation = _responseHandler.post(false, null, _location + "/finalize", headers,
                _osgOperationFactory.getAcceptHeader(),
                _osgOperationFactory.getToken(), _userData, new RESTCallback() {
                    @Override
                    public void onFailure(final Throwable e) {
                        es[0] = e;
                    }

                    @Override
                    public void onSuccess(final RESTResponse response) {
                        try {
                            _perfMeter.onSubtaskEnd("finalizeUpload", 0);
                            onUploadSuccess(response);

                        } catch (Exception e) {
                            es[0] = e;
                        }
                    }

                    public void onProgress(final long total, final long remaining) {
                    }

        });

        _perfMeter.onSubtaskStart();
        _restOperation.run();
        if (_cancelled) {
            return;
        }
        if (es[0] != null) {
            if (es[0] instanceof Exception) {
                throw (Exception) es[0];
            } else {
                throw new Exception(es[0]);
            }
        }
    }

    /**
     * Sets the flag and cancels the request in progress; each step then returns quietly after its
     * request. The flag also makes the next run() set _query so an existing session is resumed.
     */
    public void cancel() {
        _cancelled = true;
        if (_restOperation != null) {
            _restOperation.cancel();
        }

        if(_checksumInputStream != null) {
            try {
                _checksumInputStream.close();
            } catch (IOException e) {
                _log.error(TAG, e.getMessage(), e);
            }
            _checksumInputStream = null;
        }
    }

    public String getLocalFilePath() {
        return _localFilePath;
    }

    public long getFileSize() {
        return _fileSize;
    }

    /**
     * Returns the next offset to send, which after a finished PUT is the file size.
     */
    public long getBytesUploaded() {
        return _fileOffset;
    }

    /**
     * Null is written as an empty string, so null and empty cannot be told apart after a round
     * trip.
     */
    private void writeString(DataOutputStream dos, String str) throws IOException {
        if(str == null) {
            str = "";
        }

        dos.writeUTF(str);
    }

    /**
     * Maps the empty string back to null, matching writeString.
     */
    private String readString(DataInputStream dis) throws IOException {
        String ret = dis.readUTF();
        if(ret.length() == 0) {
            ret = null;
        }

        return ret;
    }

    /**
     * Takes effect on the next PUT pass and is saved by toByteArray.
     */
    public void setRangeSize(long rangeSize) {
        _rangeSize = rangeSize;
    }

    public long getRangeSize() {
        return _rangeSize;
    }

    public boolean isResumable() {
        return _isResumable;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original exception is thrown as is;
        // the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
