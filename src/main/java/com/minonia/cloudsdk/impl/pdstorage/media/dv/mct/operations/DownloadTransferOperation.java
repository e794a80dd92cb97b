/*
 * Downloads one cloud file over HTTP into a folder under external storage and reports progress
 * through the weakly held transfer callback. startTransfer first builds a local path and refuses
 * names that resolve outside the destination folder. It then sends an OkHttp GET with the
 * configured extra headers and an Authorization header, and streams the body to disk in 32 KiB
 * chunks. The file is kept only when the stream ended and the byte count matched the expected
 * size. cancel sets a volatile flag that the read loop checks and aborts the call in flight.
 * Pause, resume, state and paused data are not supported.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.os.Environment;
import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OsgPDStorageController$STATE;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DownloadTransferOperation extends
    TransferOperation<IPDFileKey, IPDFileItem>
{

    /**
     * Gates the verbose debug logging in startTransfer; the "open connection" log is always
     * written.
     */
    private static final boolean LOCAL_DEBUG = false;
    /**
     * The read buffer is per instance, so every startTransfer on this instance writes through the
     * same array.
     */
    private final byte[] mBuffer = new byte[32 * 1024];
    /**
     * The flag is volatile so that a cancel from another thread is seen by the read loop at its
     * next pass.
     */
    private volatile boolean mCancelled = false;
    /**
     * Holds the call that is in flight so that cancel can abort it. It is cleared by cancel but
     * not after a normal completion.
     */
    private Call mCall = null;

    public DownloadTransferOperation(final Log log,
                                     final DvConfiguration conf,
                                     final CloudAuthHelper authHelper,
                                     final DvApi restApi,
                                     final String id,
                                     final IAccessInfo ai)
    {
        super(log, conf, authHelper, restApi, id, ai);

    }

    /**
     * Pausing is not supported; the error code is ignored and the download keeps running.
     */
    @Override
    public void pause(final CloudSDKException.ErrorCode errorCode)
    {
        // do nothing
    }

    @Override
    public void resume()
    {
        // do nothing
    }

    /**
     * No state is tracked, so callers always get null.
     */
    @Override
    public OsgPDStorageController$STATE getState()
    {
        return null;
    }

    @Override
    public BPDManager$BPDOperationThread$IPausedData getPausedData()
    {
        // do nothing
        return null;
    }

    /**
     * The flag is set first so that the loop stops even if no call exists yet. Cancelling the
     * OkHttp call makes a blocking execute or read fail with an IOException, which startTransfer
     * treats as failure. The error code is ignored.
     */
    @Override
    public void cancel(final CloudSDKException.ErrorCode errorCode)
    {
        mCancelled = true;
        if (null != mCall)
        {
            mCall.cancel();
            mCall = null;
        }
    }

    /**
     * A String result becomes a new item whose size is read from disk, and an existing PDFileItem
     * is returned as is. A null or empty string, or any other type, gives null.
     */
    @Override
    protected PDFileItem convertResultToFile(final Object results)
    {
        PDFileItem item = null;

        if (results instanceof String)
        {
            final String localFilePath = (String)results;

            if (!TextUtils.isEmpty(localFilePath))
            {
                item = new PDFileItem(localFilePath);
                setSize(item);
            }
        }
        else if (results instanceof PDFileItem)
        {
            item = (PDFileItem)results;
        }

        return item;
    }

    /**
     * The item's id is used as a file path. File.length returns 0 for a missing file, and any
     * exception leaves the size unchanged.
     */
    private void setSize(final PDFileItem item)
    {
        try
        {
            File file = new File( item.getId());
            item.setSize(file.length());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Joins the external storage root with the configured destination folder, for example
     * "/sdcard" + "/Downloads". It returns null when the name escapes that folder or when any step
     * throws, such as on a null name.
     */
    protected String generateLocalFilePath(final PDFileItem item)
    {
        String absoluteFilePath = null;
        try
        {
            String folderPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + mDvConfiguration.getDestinationFolder()
                    .getAbsolutePath();

            // The trailing slash is stripped so that the join below adds exactly one separator.
            if (folderPath.endsWith("/"))
            {
                folderPath = folderPath
                        .substring(0, folderPath.length() - 1);
            }

            // The name is joined with one separator, e.g. "a.jpg" and "/a.jpg" both give
            // "/sdcard/Downloads/a.jpg".
            String candidatePath = folderPath + (item.getName().startsWith("/") ? "" : "/") + item.getName();
            // A name like "../x" canonicalises outside the folder, so the path stays null and
            // startTransfer gives up.
            if (isInsideFolder(folderPath, candidatePath))
            {
                absoluteFilePath = candidatePath;
            }
        }
        catch (Exception ignore)
        {

        }

        return absoluteFilePath;
    }

    /**
     * Canonical paths resolve "..", "." and symlinks. The separator is appended to the base so
     * that "/sdcard/Downloads2/a" does not count as inside "/sdcard/Downloads". The folder path
     * itself also fails the test.
     */
    private static boolean isInsideFolder(final String folderPath, final String filePath) throws IOException
    {
        String basePath = new File(folderPath).getCanonicalPath();
        String targetPath = new File(filePath).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * The callback parameter is not read here; progress goes to mCurrentTransferCallback. The
     * method returns the updated item on success and null on any failure or cancel, and only a 401
     * or 403 response throws.
     */
    @Override
    protected PDFileItem startTransfer(
            final PDFileItem item,
            final IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
            final String atoken) throws AuthenticationException
    {
        String localPath = generateLocalFilePath(item);
        if (LOCAL_DEBUG)
        {
            mLog.d("DownloadTransferOperation", "startTransfer localPath=%s", localPath);
        }
        // Without a usable local path nothing is downloaded, and null reports the failure.
        if (localPath == null)
        {
            return null;
        }
        // The total is set before the first progress call so that listeners have the expected size
        // from the start.
        mProgressInfo.setTotal(item.getSize());
        String url;

        // A non-empty local path on the item is used as the request URL instead of the item id.
        if (TextUtils.isEmpty(item.getLocalPath()))
        {
            url = item.getId();
        }
        else
        {
            url = item.getLocalPath();
        }

        Request.Builder req = new Request.Builder().url(url);
        // Extra headers from the configuration are added to every request, and the configuration
        // then formats the token into the Authorization value.
        Map<String, String> addtionalHeaders = mDvConfiguration.getAdditionalHeaders();
        if (addtionalHeaders != null)
        {
            for (String key : addtionalHeaders.keySet())
            {
                String value = addtionalHeaders.get(key);
                req.addHeader(key, value);
            }
        }
        req.addHeader("Authorization", mDvConfiguration.getFormattedAuthorizationHeaderValue(atoken));
        Request request = req.build();
        // A new client is built per transfer with 2-minute connect, read and write timeouts, so a
        // read that stalls for 2 minutes fails with an IOException.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(2, TimeUnit.MINUTES);
        client.setReadTimeout(2, TimeUnit.MINUTES);
        client.setWriteTimeout(2, TimeUnit.MINUTES);
        Response resp = null;
        try
        {
            // Reports 0 bytes before connecting.
            callOnProgress(item, 0);
            mLog.d("DownloadTransferOperation", "open connection to %s", url);
            final Call call = client.newCall(request);
            // The call is stored before execute so that a cancel during the blocking execute can
            // abort it.
            mCall = call;
            resp = call.execute();
        } catch (IOException ie) {

        }
        // A failed or cancelled execute leaves resp null. That maps to -1, which falls into the
        // general failure branch rather than the authentication branch.
        final int respCode = null == resp ? -1 : resp.code();

        // Only 401 and 403 throw. The body is closed first, and no local file has been touched
        // yet.
        if (respCode == HttpURLConnection.HTTP_FORBIDDEN || respCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            closeBody(resp);
            throw new AuthenticationException("Authentication Error in downloads");
        }

        // The flag starts true and only a complete download clears it, so every other outcome
        // deletes the file at the end.
        boolean needCleanFiles = true;

        if (respCode == HttpURLConnection.HTTP_OK)
        {
            File resultFile = new File( localPath);
            // An old file is removed because RandomAccessFile opened with "rw" does not truncate.
            // Leftover bytes beyond the new content would otherwise remain.
            if (resultFile.exists())
            {
                resultFile.delete();
            }

            // localPath always contains a "/" inserted by generateLocalFilePath, so lastIndexOf
            // finds the parent folder.
            int lastSlashPos = localPath.lastIndexOf(File.separator);
            File f = new File(localPath.substring(0, lastSlashPos));
            if (!f.exists())
            {
                f.mkdirs();
            }

            // If mkdirs failed, nothing is written and the cleanup below returns null.
            if (f.exists() && f.isDirectory())
            {
                RandomAccessFile file = null;
                try
                {
                    resultFile = new File(localPath);
                    file = new RandomAccessFile(resultFile,"rw");

                    long transferred = 0;
                    long fileSize = 0;
                    ResponseBody body = null == resp ? null : resp.body();
                    InputStream in;
                    try
                    {
                        in = body == null ? null : body.byteStream();
                    } catch (IOException e)
                    {
                        // passed on unchecked, the method only declares AuthenticationException
                        throw DownloadTransferOperation.<RuntimeException>sneakyThrow(e);
                    }
                    if (in != null)
                    {
                        try
                        {
                            boolean endOfStream = false;
                            // The loop ends on end of stream, a read error or a cancel. Only end
                            // of stream sets endOfStream, so a cancelled or broken download is
                            // deleted.
                            while (!mCancelled)
                            {
                                int n = 0;
                                try
                                {
                                    n = in.read(mBuffer);

                                    // A zero-byte read retries without reporting progress.
                                    if (n == 0)
                                    {
                                        continue;
                                    } else if (n < 0)
                                    {
                                        endOfStream = true;
                                        break;
                                    } else
                                    {

                                        file.write(mBuffer, 0, n);
                                        transferred += n;

                                        // Progress is reported after each chunk. With full reads,
                                        // a 100000-byte file reports 32768, 65536, 98304 and then
                                        // 100000.
                                        callOnProgress(item, transferred);
                                    }
                                } catch (IOException e)
                                {
                                    // in case of connection abort
                                    break;
                                }
                            }
                            // Success needs end of stream plus a byte count equal to the item
                            // size, and a size of 0 skips the count check. For example, with a
                            // size of 1000, receiving 999 bytes means the file is deleted.
                            if (endOfStream && (transferred == item.getSize() || item.getSize() == 0))
                            {
                                if (LOCAL_DEBUG)
                                {
                                    fileSize = resultFile.length();
                                }
                                needCleanFiles = false;
                                if (LOCAL_DEBUG)
                                {
                                    mLog.d("DownloadTransferOperation", "file size=%d", fileSize);
                                }
                            } else
                            {
                                if (LOCAL_DEBUG)
                                {
                                    mLog.w("DownloadTransferOperation", "transferred size (%d) not equal to requested (%d)",
                                               transferred, item.getSize());
                                }
                            }
                        } finally
                        {
                            try
                            {
                                // The input is closed whether the loop finished or threw.
                                in.close();
                            }
                            catch (IOException ignored)
                            {
                            }
                        }
                    }
                    else
                    {
                        if (LOCAL_DEBUG)
                        {
                            mLog.w("DownloadTransferOperation", "Unable to open a stream to write file[%s], body=%s, resp=%s, respCode=%s",
                                       localPath,
                                       body == null,
                                       resp == null,
                                       respCode);
                        }
                    }
                } catch (FileNotFoundException e)
                {
                    if (LOCAL_DEBUG) {
                        mLog.e("DownloadTransferOperation", "Unable to open a file[%s] for writing", localPath);
                    }
                } finally
                {
                    // The file is closed before the cleanup below runs, so a failed download's
                    // file can be deleted.
                    if (file != null)
                    {
                        try
                        {
                            file.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                }
            } else if (LOCAL_DEBUG)
            {
                mLog.e("DownloadTransferOperation", "Unable to find or create a folder[%s] for writing", f.getAbsolutePath());
            }

        }
        else
        {
            // Any non-200 code, including -1, closes the body and falls through to the cleanup.
            closeBody(resp);
            if (LOCAL_DEBUG)
            {
                mLog.e("DownloadTransferOperation",  "Unable to open connection, respCode=%d", respCode);
            }
        }

        // Reached for every outcome except the 401/403 throw. A failed or cancelled download
        // leaves no file and returns null; a complete one records the local path and the size on
        // disk.
        File resultFile =  new File(localPath);

        if (needCleanFiles)
        {
            if (resultFile.exists())
            {
                resultFile.delete();
            }
            return null;
        }
        else
            {
            item.setLocalPath(localPath);
            item.setSize(resultFile.length());
        }

        return item;
    }

    /**
     * The weak reference is read once into a local so that it cannot be cleared between the check
     * and the call. If the listener has been collected, bytes are still recorded in mProgressInfo
     * but not delivered.
     */
    private void callOnProgress(final PDFileItem item, final long transferred) {
        if (item != null) {

            WeakReference<IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem>>
                            tmpCallback = mCurrentTransferCallback;

            IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> callback = null == tmpCallback ? null : tmpCallback.get();

            mProgressInfo.setBytesTransferred(transferred);
            if (callback != null)
            {
                callback.onProgress(mOperationId, item.getKey(), mProgressInfo);
            }

        }
    }

    /**
     * A null response or null body is a no-op, and errors from close are swallowed.
     */
    private static void closeBody(final Response resp)
    {
        final ResponseBody body = null == resp ? null : resp.body();
        if (body == null)
        {
            return;
        }
        try
        {
            body.close();
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * The generic cast is erased, so the checked exception is thrown as is while the compiler sees
     * T. The RuntimeException return type lets callers write "throw", so the compiler knows
     * control ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
